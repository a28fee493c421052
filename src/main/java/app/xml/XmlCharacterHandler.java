/*
 * Accumulates parsed character data into the element being built, merging consecutive chunks into
 * one text node.
 */
package app.xml;

public final class XmlCharacterHandler implements XmlSource {
    public XmlSource source = null;
    public final TreeChangeListener textBuffer;
    public XmlElement currentElement;

    public XmlCharacterHandler() {
        currentElement = null;
        textBuffer = new TreeChangeListener();
        source = null;
    }

    // Appends to the trailing text node of the current element, or adds a new one.
    public final void appendText(char[] data, int len) {
        // currentElement must be set before any text arrives; a null one throws here.
        XmlNode last = currentElement.lastChild;
        XmlText txt;
        if (last instanceof XmlText) {
            txt = (XmlText) last;
            // Only the first len chars are used, e.g. data "abc" with len 2 appends "ab". The
            // cached hash is cleared so the text node rehashes.
            txt.text.append(data, 0, len);
            txt.cachedHash = 0;
            TreeChangeListener listener = txt.changeListener;
            if (listener != null) {
                listener.notifyChanged();
            }
        } else {
            currentElement.attachChild(new XmlText(new String(data, 0, len)));
        }
    }

    public final String toString() {
        return source != null ? "BuildDoc: " + source.toString() : null;
    }
}
