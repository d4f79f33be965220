/*
 * Abstract base for locale settings, built as BaseSettings with the flag true.
 */
package unnamed

abstract class LocaleBaseSettings : BaseSettings(true) {


}
