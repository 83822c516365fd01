/*
 * Sends the chat input text as a chat message on click and then clears the input; empty input
 * sends nothing and leaves the field as is.
 */
package unnamed;

import android.view.View;

import com.fenreto.android.rdpclient.trial.SessionActivity;

public final class SessionSendTextListener implements View.OnClickListener {
   private SessionActivity activity;

   public SessionSendTextListener(SessionActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      String text = SessionActivity.getChatInput(this.activity).getText().toString();
      if(text.length() > 0) {
         SessionActivity.sendChatMessage(this.activity, text);
         SessionActivity.getChatInput(this.activity).setText("");
      }

   }
}
