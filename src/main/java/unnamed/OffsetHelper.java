package unnamed;

public abstract class OffsetHelper {
    /**
     * Packs the event's x and y into a single long through OffsetPacker.
     */
    public static final long packedOffset(EventWrapper wrapper) {
        return OffsetPacker.pack(wrapper.getEvent().getX(), wrapper.getEvent().getY());
    }
}
