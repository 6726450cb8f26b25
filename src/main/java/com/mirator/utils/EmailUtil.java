/*
 * Opens a chooser for sending an email with a given subject to an address read from a string
 * resource, and shows a toast when no app can handle it.
 */
package com.mirator.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lorlemex.gdxug.R;

public class EmailUtil {

    public static void sendEmail(Context c, String emailSubj, int emailAddressResource) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{c.getString(emailAddressResource)});
        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubj);
        // NEW_TASK is set on both intents so they can be started from a context that is not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            Intent chooser = Intent.createChooser(intent, c.getString(R.string.sending_message));
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(chooser);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(c, R.string.no_email_clients_installed, Toast.LENGTH_SHORT).show();
        }
    }


}
