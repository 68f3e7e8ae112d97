// Stands in for the chat SDK's com.hyphenate.chat.EMOptions; the in-process replacement has no options.
package com.hyphenate.chat;

public class EMOptions {
}
