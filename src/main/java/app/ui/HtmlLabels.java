/*
 * Stores two label strings fixed at construction. The one-argument constructor uses the same text
 * twice; the other joins each pair with a line break and small tags, so "f/2" and "wide" become
 * "f/2<br><small>wide</small>".
 */
package app.ui;

/**
 * Holds a pair of HTML-styled labels.
 */
public class HtmlLabels {
    private final String mFirst;
    private final String mSecond;

    public HtmlLabels(final String pText) {
        mFirst = pText;
        mSecond = pText;
    }

    public HtmlLabels(final String pBold1, final String pRegular1, final String pBold2,
                      final String pRegular2) {
        mFirst = String.format("%1$s<br><small>%2$s</small>", pBold1, pRegular1);
        mSecond = String.format("%1$s<br><small>%2$s</small>", pBold2, pRegular2);
    }

    public String getFirstText() {

        return mFirst;
    }

    public String getSecondText() {

        return mSecond;
    }
}
