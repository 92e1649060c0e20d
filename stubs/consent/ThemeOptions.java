// Stand-in for the maker's consent library theme options: the colours and fonts of a themed card.
package consent;

public class ThemeOptions {
    public static class Config {
        public int primaryColor;
        public String titleFont;
        public int titleColor;
        public String bodyFont;
        public int bodyColor;
        public int buttonColor;
    }
}
