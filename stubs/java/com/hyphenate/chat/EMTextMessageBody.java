// Stands in for the chat SDK's text message body (com.hyphenate.chat.EMTextMessageBody).
package com.hyphenate.chat;

public class EMTextMessageBody {
    private final String mText;

    EMTextMessageBody(String text) {
        mText = text;
    }

    /** 形如 txt:"内容"，应用据此剥去外壳。 */
    @Override
    public String toString() {
        return "txt:\"" + mText + "\"";
    }
}
