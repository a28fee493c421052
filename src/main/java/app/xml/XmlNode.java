/*
 * Abstract base of the tree nodes. It holds the parent and sibling links that
 * XmlElement.attachChild maintains, the change listener passed down from the parent, and a lazily
 * computed hash. Subclasses supply computeHash, the two writers and clone. toString renders
 * writeContent output, and writeEscaped is the shared escaping routine for serialized text.
 */
package app.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public abstract class XmlNode
{
    public TreeChangeListener changeListener;
    public XmlElement parent;
    public XmlNode previousSibling;
    public XmlNode nextSibling;
    /**
     * 0 means "not computed"; mutators reset it to 0 so that hashCode recomputes.
     */
    public int cachedHash;

    public XmlNode()
    {
        this.changeListener = null;
        this.parent = null;
        this.previousSibling = null;
        this.nextSibling = null;
        this.cachedHash = 0;
    }

    public abstract int computeHash();

    // Escapes markup characters and writes non-ASCII characters as numeric references.
    public static void writeEscaped(final OutputStreamWriter outputStreamWriter, final String s)
    {
        try
        {
            final int length = s.length();
            // Marks the start of the run of characters not yet written.
            int start = 0;
            for (int i = 0; i < length; i++)
            {
                final char c = s.charAt(i);
                String replacement;
                // Each code point at or above 128 becomes a decimal reference, e.g. 'é' becomes
                // &#233;.
                if (c >= 128)
                {
                    // codePointAt joins a surrogate pair into one code point, so a character
                    // outside the Basic Multilingual Plane becomes a single reference rather than
                    // two.
                    replacement = "&#" + s.codePointAt(i) + ";";
                }
                else
                {
                    switch (c)
                    {
                        case '"':
                        {
                            replacement = "&quot;";
                            break;
                        }
                        case '<':
                        {
                            replacement = "&lt;";
                            break;
                        }
                        case '>':
                        {
                            replacement = "&gt;";
                            break;
                        }
                        case '&':
                        {
                            replacement = "&amp;";
                            break;
                        }
                        case '\'':
                        {
                            replacement = "&#39;";
                            break;
                        }
                        default:
                        {
                            replacement = null;
                            break;
                        }
                    }
                }
                // Writes the pending unescaped run before the replacement: "a<b" writes "a", then
                // "&lt;", then the tail "b" after the loop.
                if (replacement != null)
                {
                    outputStreamWriter.write(s, start, i - start);
                    outputStreamWriter.write(replacement);
                    // Skips the low surrogate of a pair that was just encoded; for any other char
                    // charCount is 1 and i is unchanged.
                    i += Character.charCount(s.codePointAt(i)) - 1;
                    start = i + 1;
                }
            }
            if (start < length)
            {
                outputStreamWriter.write(s, start, length - start);
            }
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final int hashCode()
    {
        // A node whose computed hash is itself 0 is recomputed on every call, since 0 is also the
        // "not computed" marker.
        if (this.cachedHash == 0)
        {
            this.cachedHash = this.computeHash();
        }
        return this.cachedHash;
    }

    public abstract void writeXml(final OutputStreamWriter p0);

    public abstract void writeContent(final OutputStreamWriter p0);

    @Override
    public abstract Object clone();

    @Override
    public String toString()
    {
        try
        {
            // Renders text content, not markup, encoding and decoding with the platform default
            // charset; an IOException falls back to Object.toString.
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final OutputStreamWriter outputStreamWriter = new OutputStreamWriter(byteArrayOutputStream);
            this.writeContent(outputStreamWriter);
            outputStreamWriter.flush();
            return new String(byteArrayOutputStream.toByteArray());
        }
        catch (IOException ex)
        {
            return super.toString();
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
