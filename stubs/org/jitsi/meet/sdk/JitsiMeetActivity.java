// Stand-in for the Jitsi Meet SDK's JitsiMeetActivity: no video conference is run here. The screen
// shows the address of the meeting it stands for, its options filled from the defaults.
package org.jitsi.meet.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class JitsiMeetActivity extends Activity {

    private static final String EXTRA_OPTIONS = "JitsiMeetConferenceOptions";

    public static void launch(Context context, JitsiMeetConferenceOptions options) {
        Intent intent = new Intent(context, JitsiMeetActivity.class);
        intent.putExtra(EXTRA_OPTIONS, options);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JitsiMeetConferenceOptions options =
                (JitsiMeetConferenceOptions) getIntent().getSerializableExtra(EXTRA_OPTIONS);
        JitsiMeetConferenceOptions defaults = JitsiMeet.defaultConferenceOptions;
        Object serverURL = options.serverURL != null ? options.serverURL : defaults.serverURL;
        String room = options.room != null ? options.room : defaults.room;
        TextView meeting = new TextView(this);
        meeting.setText(serverURL + "/" + room);
        setContentView(meeting);
    }
}
