/*
 * Declares an empty class with no fields or methods.
 */
package cat.bcn.lesbarcelones;

public class BarcelonesApplication  {
}
