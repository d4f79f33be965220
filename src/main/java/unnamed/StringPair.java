/*
 * An immutable pair of strings; toString joins them with a comma and a space, e.g. "a, b".
 */
package unnamed;

public final class StringPair {
   public final String first;
   public final String second;

   public StringPair(String first, String second) {
      this.first = first;
      this.second = second;
   }

   @Override
   public String toString() {
      String firstText = this.first;
      String secondText = this.second;
      // The capacity is exact even for nulls: String.valueOf gives "null", which is what append
      // writes, so (null, "x") gives "null, x" in 7 chars.
      StringBuilder builder = new StringBuilder(String.valueOf(firstText).length() + 2 + String.valueOf(secondText).length());
      builder.append(firstText);
      builder.append(", ");
      builder.append(secondText);
      return builder.toString();
   }
}
