/*
 * Parse error raised when a document's declared encoding differs from the expected one; the
 * declared name is kept for callers.
 */
package app.xml;

public final class EncodingMismatchException extends XmlParseException
{
    public String declaredEncoding;

    public EncodingMismatchException(final String source, final String declaredEncoding, final String expectedEncoding)
    {
        // declaredEncoding must be non-empty, because charAt(length - 1) throws for an empty
        // string.
        super(0, declaredEncoding.charAt(declaredEncoding.length() - 1), source, declaredEncoding, "encoding '" + declaredEncoding + "' declared instead of of " + expectedEncoding + " as expected");
        this.declaredEncoding = declaredEncoding;
    }
}
