package unnamed

/**
 * Marks the container that hosts banner message cards; a card keeps a reference to it so that the
 * container can remove the card when the user acts on it.
 */
interface ActionListener
