package unnamed

/** The banner page listener that lets a page override only the events it needs. */
typealias PageChangeListener = SimpleBannerPageChangeListener
