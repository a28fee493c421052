/*
 * Mutable element node. Children form a doubly linked list from firstChild to lastChild.
 * Attributes live in a Hashtable, with a Vector recording first-insertion order, and clone and
 * writeXml follow that order. Mutators clear cachedHash and fire the changeListener, which
 * attachChild copies onto each adopted child. Equality and hashing are structural over tag,
 * attributes and children. selectNodes and selectString evaluate relative XPath against this
 * element through a shared compiled-expression cache.
 */
package app.xml;

import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import xpath.XPathToken;
import xpath.CompiledXPath;
import xpath.XPathException;

public final class XmlElement extends XmlNode
{
    public XmlNode firstChild;
    public XmlNode lastChild;
    public Hashtable<String, String> attributes;
    public Vector<String> attributeOrder;
    public String tagName;

    /**
     * The name is stored only after NameNormalizer.normalize; the attribute collections are
     * created lazily.
     */
    public XmlElement(String tagName)
    {
        this.firstChild = null;
        this.lastChild = null;
        this.attributes = null;
        this.attributeOrder = null;
        this.tagName = null;
        this.tagName = NameNormalizer.normalize(tagName);
    }

    @Override
    public final int computeHash()
    {
        // Folds in the tag, then each attribute name and value in Hashtable enumeration order,
        // then each child's cached hash. With no attributes or children the result is just
        // tagName.hashCode().
        int n = this.tagName.hashCode();
        if (this.attributes != null)
        {
            final Enumeration<String> keys = this.attributes.keys();
            while (keys.hasMoreElements())
            {
                final String s = keys.nextElement();
                n = (n * 31 + s.hashCode()) * 31 + this.attributes.get(s).hashCode();
            }
        }
        for (XmlNode firstChild = this.firstChild; firstChild != null; firstChild = firstChild.nextSibling)
        {
            n = n * 31 + firstChild.hashCode();
        }
        return n;
    }

    /**
     * Leaves tagName null; computeHash, equals and writeXml dereference it, so it must be assigned
     * before those are used.
     */
    public XmlElement()
    {
    }

    @Override
    public final void writeContent(final OutputStreamWriter outputStreamWriter)
    {
        // Writes only the children's content in order, without this element's tag or attributes.
        for (XmlNode xmlNode = this.firstChild; xmlNode != null; xmlNode = xmlNode.nextSibling)
        {
            xmlNode.writeContent(outputStreamWriter);
        }
    }

    @Override
    public final Object clone()
    {
        // Makes a deep copy. Attributes are replayed in recorded order and each child is cloned
        // before appending, so the copy has no parent, no listener and shares no nodes with this
        // tree.
        final XmlElement xmlElement = new XmlElement(this.tagName);
        if (this.attributeOrder != null)
        {
            final Enumeration<String> elements = this.attributeOrder.elements();
            while (elements.hasMoreElements())
            {
                final String s = elements.nextElement();
                xmlElement.setAttribute(s, (String)this.attributes.get(s));
            }
        }
        for (XmlNode xmlNode = this.firstChild; xmlNode != null; xmlNode = xmlNode.nextSibling)
        {
            xmlElement.appendChild((XmlNode)xmlNode.clone());
        }
        return xmlElement;
    }

    @Override
    public final void writeXml(final OutputStreamWriter outputStreamWriter)
    {
        try
        {
            // The tag and attribute names are written as is, while values go through writeEscaped,
            // e.g. tag "a" with x="1<2" and no children gives <a x="1&lt;2"/>.
            outputStreamWriter.write("<" + this.tagName);
            if (this.attributeOrder != null)
            {
                final Enumeration<String> elements = this.attributeOrder.elements();
                while (elements.hasMoreElements())
                {
                    final String s = elements.nextElement();
                    final String escaped = this.attributes.get(s);
                    outputStreamWriter.write(" " + s + "=\"");
                    writeEscaped(outputStreamWriter, escaped);
                    outputStreamWriter.write("\"");
                }
            }
            if (this.firstChild == null)
            {
                outputStreamWriter.write("/>");
            }
            else
            {
                outputStreamWriter.write(">");
                for (XmlNode xmlNode = this.firstChild; xmlNode != null; xmlNode = xmlNode.nextSibling)
                {
                    xmlNode.writeXml(outputStreamWriter);
                }
                outputStreamWriter.write("</" + this.tagName + ">");
            }
        }
        catch (Throwable thrown)
        {
            // Any failure, including an IOException from the writer, is rethrown unchecked.
            throw sneakyThrow(thrown);
        }
    }

    // Nodes that cannot be adopted (this element or one of its ancestors) are cloned first.
    public final void appendChild(final XmlNode xmlNode)
    {
        XmlNode child;
        // Otherwise the node itself is moved away from any previous parent. The cast to XmlElement
        // holds because only this element or an ancestor fails canAdopt.
        if (!canAdopt(xmlNode))
        {
            child = (XmlNode)((XmlElement)xmlNode).clone();
        }
        else
        {
            child = xmlNode;
        }
        this.attachChild(child);
        // attachChild leaves the hash and the notification alone, so this method handles them
        // after linking.
        this.cachedHash = 0;
        if (this.changeListener != null)
        {
            this.changeListener.notifyChanged();
        }
    }

    @Override
    public final boolean equals(final Object o)
    {
        if (this != o)
        {
            if (!(o instanceof XmlElement))
            {
                return false;
            }
            final XmlElement xmlElement = (XmlElement)o;
            if (!this.tagName.equals(xmlElement.tagName))
            {
                return false;
            }
            int size;
            // A null table counts as zero attributes, so an element without attributes equals one
            // whose table is empty.
            if (this.attributes == null)
            {
                size = 0;
            }
            else
            {
                size = this.attributes.size();
            }
            int otherSize;
            if (xmlElement.attributes == null)
            {
                otherSize = 0;
            }
            else
            {
                otherSize = xmlElement.attributes.size();
            }
            if (size != otherSize)
            {
                return false;
            }
            if (this.attributes != null)
            {
                final Enumeration<String> keys = (Enumeration<String>)this.attributes.keys();
                while (keys.hasMoreElements())
                {
                    final String s = keys.nextElement();
                    // A key missing from the other element yields null, which never equals the
                    // String value here.
                    if (!((String)this.attributes.get(s)).equals((Object)(String)xmlElement.attributes.get(s)))
                    {
                        return false;
                    }
                }
            }
            XmlNode xmlNode = this.firstChild;
            XmlNode firstChild = xmlElement.firstChild;
            // Children are compared pairwise in order, and afterwards the other list must end at
            // the same point.
            while (xmlNode != null)
            {
                if (!xmlNode.equals(firstChild))
                {
                    return false;
                }
                xmlNode = xmlNode.nextSibling;
                firstChild = firstChild.nextSibling;
            }
            return firstChild == null;
        }
        return true;
    }

    // Detaches the node from its current parent, then links it as the last child.
    public final void attachChild(final XmlNode xmlNode)
    {
        final XmlElement parent = xmlNode.parent;
        if (parent != null)
        {
            // Unlinks the node from its old parent by finding it in that parent's list, splicing
            // its neighbours together and clearing its links and listener. It is then linked after
            // lastChild and takes this element's listener, so re-attaching an existing child moves
            // it to the end.
            for (XmlNode child = parent.firstChild; child != null; child = child.nextSibling)
            {
                if (child == xmlNode)
                {
                    if (parent.firstChild == child)
                    {
                        parent.firstChild = child.nextSibling;
                    }
                    if (parent.lastChild == child)
                    {
                        parent.lastChild = child.previousSibling;
                    }
                    if (child.previousSibling != null)
                    {
                        child.previousSibling.nextSibling = child.nextSibling;
                    }
                    if (child.nextSibling != null)
                    {
                        child.nextSibling.previousSibling = child.previousSibling;
                    }
                    child.nextSibling = null;
                    child.previousSibling = null;
                    child.parent = null;
                    child.changeListener = null;
                    break;
                }
            }
        }
        xmlNode.previousSibling = this.lastChild;
        if (this.lastChild != null)
        {
            this.lastChild.nextSibling = xmlNode;
        }
        if (this.firstChild == null)
        {
            this.firstChild = xmlNode;
        }
        xmlNode.parent = this;
        this.lastChild = xmlNode;
        xmlNode.changeListener = this.changeListener;
    }

    /**
     * Walks up the parent chain and returns false when the node is this element or any ancestor,
     * since adopting it would create a cycle. Example: in root > a > b, b.canAdopt(root) recurses
     * to a, then to root, which returns false.
     */
    public final boolean canAdopt(final XmlNode xmlNode)
    {
        if (xmlNode == this)
        {
            return false;
        }
        if (this.parent == null)
        {
            return true;
        }
        if (!this.parent.canAdopt(xmlNode))
        {
            return false;
        }
        return true;
    }

    public final String getAttribute(final String name)
    {
        // Returns null both when no attributes exist yet and when the name is absent.
        String value = null;
        if (this.attributes != null)
        {
            value = this.attributes.get(name);
        }
        return value;
    }

    public final void setAttribute(final String name, final String value)
    {
        // Both collections are created together, so attributeOrder is non-null whenever attributes
        // is.
        if (this.attributes == null)
        {
            this.attributes = new Hashtable<String, String>();
            this.attributeOrder = new Vector<String>();
        }
        // Only a first insertion records the name, so overwriting keeps the attribute's original
        // position. A null name or value makes Hashtable throw NullPointerException.
        if (this.attributes.get(name) == null)
        {
            this.attributeOrder.addElement(name);
        }
        this.attributes.put(name, value);
        this.cachedHash = 0;
        if (this.changeListener != null)
        {
            this.changeListener.notifyChanged();
        }
    }

    public final NodeSet selectNodes(final String xpath)
    {
        try
        {
            CompiledXPath value;
            // Compiled expressions are shared through a global cache.
            synchronized (CompiledXPath.cache)
            {
                value = (CompiledXPath) CompiledXPath.cache.get(xpath);
                if (value == null)
                {
                    value = new CompiledXPath(xpath);
                    CompiledXPath.cache.put(xpath, value);
                }
            }
            // The step returned by steps.peek() must pass isStringValue, or an XPathException is
            // raised. Absolute expressions are rejected after the NodeSet is built.
            if (!((XPathToken) value.steps.peek()).nodeTest.isStringValue())
            {
                throw new XPathException(value, "\"" + value + "\" evaluates to evaluates to element not string");
            }
            final NodeSet set = new NodeSet(value, this);
            if (value.isAbsolute)
            {
                throw new XPathException(value, "Cannot use element as context node for absolute xpath");
            }
            return set;
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    public final String selectString(final String xpath)
    {
        try
        {
            final NodeSet nodes = this.selectNodes(xpath);
            // Returns null when nothing matches, otherwise the first result's toString.
            return (nodes.results.size() == 0) ? null : nodes.results.elementAt(0).toString();
        }
        catch (Throwable thrown)
        {
            // XPath errors are reported as parse errors; anything else passes through.
            if (thrown instanceof XPathException)
            {
                throw sneakyThrow(new XmlParseException((XPathException) thrown));
            }
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
