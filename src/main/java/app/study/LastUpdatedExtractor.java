/*
 * Maps a MasteryRecord to its updatedAt time as a long, for use wherever a ToLongFunction is
 * taken, such as ordering records by last update. Every kind value returns the same field, and an
 * argument that is not a MasteryRecord fails the cast.
 */
package app.study;

public final class LastUpdatedExtractor implements java.util.function.ToLongFunction {
    public final int kind;

    public LastUpdatedExtractor(int kind) {
        this.kind = kind;
    }

    @Override
    public final long applyAsLong(Object o) {
        switch (kind) {
            case 0:
                return ((MasteryRecord) o).updatedAt;
            default:
                return ((MasteryRecord) o).updatedAt;
        }
    }
}
