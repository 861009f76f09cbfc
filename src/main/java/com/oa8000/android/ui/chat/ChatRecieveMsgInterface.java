/*
 * Callback for handing a received Message to a chat screen.
 */
package com.oa8000.android.ui.chat;

import android.os.Message;

public interface ChatRecieveMsgInterface {
    void handlerRecieveMsg(Message message);
}
