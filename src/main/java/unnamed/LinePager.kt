package unnamed

/** The lines to pick from on the line switcher, with the one picked now ([selectedIndex], -1 for none). */
class LinePager(val lines: MutableList<String>, val selectedIndex: Int)
