/*
 * Stand-in for the note service SDK (outfox.ynote.open), which no registry serves: the JSON object
 * that the SDK's data classes are written with. It is org.json's, so put throws JSONException.
 */
package outfox.ynote.open.Json;

public class JSONObject extends org.json.JSONObject {
}
