// Stand-in for the Jitsi Meet SDK's JitsiMeet: keeps the default conference options.
package org.jitsi.meet.sdk;

public class JitsiMeet {

    static JitsiMeetConferenceOptions defaultConferenceOptions;

    public static void setDefaultConferenceOptions(JitsiMeetConferenceOptions options) {
        defaultConferenceOptions = options;
    }
}
