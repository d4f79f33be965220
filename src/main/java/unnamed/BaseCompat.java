/*
 * Abstract class that adds nothing to SupportBase; subclasses inherit its behavior unchanged.
 */
package unnamed;

public abstract class BaseCompat extends SupportBase {
}
