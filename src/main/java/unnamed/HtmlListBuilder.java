/*
 * Numbers each string from 1 and puts <br> between entries, so {"a","b"} gives "1.a<br>2.b", while
 * a null or empty array gives "".
 */
package unnamed;

public class HtmlListBuilder {
  public static String joinWithBreaks(String[] lines) {
    if (lines != null) {
      StringBuilder formattedLines = new StringBuilder();
      int count = 1;
      for (String line : lines) {
        formattedLines.append(count)
        .append(".")
        .append(line);
        if (count < lines.length) {
          formattedLines.append("<br>");
        }
        count++;
      }
      return formattedLines.toString();
    } else {
      return "";
    }
  }
}
