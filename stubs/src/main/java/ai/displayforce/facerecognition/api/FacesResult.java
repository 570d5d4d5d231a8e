// Stand-in for the face-result client library's FacesResult (not served by any registry): the
// fields that BackgroundApi sets, Serializable so it travels in a broadcast's extras.
package ai.displayforce.facerecognition.api;

import java.io.Serializable;

public class FacesResult implements Serializable {
    public Face[] faces;
    public long timestamp;
    public int sourceWidth;
    public int sourceHeight;
}
