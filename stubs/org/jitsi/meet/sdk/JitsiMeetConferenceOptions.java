// Stand-in for the Jitsi Meet SDK's JitsiMeetConferenceOptions, which no registry here serves:
// the server and room of a meeting, a field left null where it is not set.
package org.jitsi.meet.sdk;

import java.io.Serializable;
import java.net.URL;

public class JitsiMeetConferenceOptions implements Serializable {

    URL serverURL;
    String room;
    Boolean welcomePageEnabled;

    public static class Builder {
        private final JitsiMeetConferenceOptions options = new JitsiMeetConferenceOptions();

        public Builder setServerURL(URL serverURL) {
            options.serverURL = serverURL;
            return this;
        }

        public Builder setRoom(String room) {
            options.room = room;
            return this;
        }

        public Builder setWelcomePageEnabled(boolean welcomePageEnabled) {
            options.welcomePageEnabled = welcomePageEnabled;
            return this;
        }

        public JitsiMeetConferenceOptions build() {
            // Hands out the builder's single instance, so setters called later change it; the real
            // builder returns a fresh object.
            return options;
        }
    }
}
