package renveRia.network;

import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Utility class for converting message strings to HashMap and vice versa.
 *
 *
 */
public class NetworkProtocol {

    private static final Logger eLogger = LogManager.getLogger(NetworkProtocol.class);

    private static final Logger Logger = LogManager.getLogger("InfoLogger");

    /**
     * Converts a message string to a HashMap.
     *
     * @param message The message string to convert.
     * @return The converted HashMap.
     */
    public static HashMap<String, String> stringToHashMap(String message) {
        Logger.info("NetworkProtocol.stringToHashMap starts");
        // Initialize an empty HashMap to store the parsed data
        HashMap<String, String> hashMap = new HashMap<>();

        // Split the string by ",@@,"
        String[] pairs = message.split(",@@,");

        // Iterate through each pair
        for (String pair : pairs) {
            // Split each pair by ":@@:"
            String[] keyValue = pair.split(":@@:");

            // Only pairs with exactly a key and a value are taken
            if (keyValue.length == 2) {
                // A pair with an empty value, e.g. "k:@@:", splits to one element and is dropped.
                // A repeated key keeps its last value.
                String key = keyValue[0].trim();
                String value = keyValue[1].trim();

                // Add to the HashMap
                hashMap.put(key, value);
            }
        }
        Logger.info("NetworkProtocol.stringToHashMap ends");
        return hashMap;
    }

    /**
     * Converts a HashMap to a message string.
     *
     * @param hashMap The HashMap to convert.
     * @return The converted message string.
     */
    public static String convertHashMapToString(HashMap<String, String> hashMap) {
        // Example: {type=NAME, name=bob} becomes "type:@@:NAME,@@,name:@@:bob,@@," with pairs in
        // HashMap order. Keys or values containing either delimiter do not survive a round trip,
        // and a null value is sent as the text "null".
        Logger.info("NetworkProtocol.convertHashMapToString starts");
        // Use StringBuilder for efficient string concatenation
        StringBuilder stringBuilder = new StringBuilder();

        // Iterate through the HashMap entries
        for (String key : hashMap.keySet()) {
            // Append key-value pairs to the StringBuilder
            stringBuilder.append(key).append(":@@:").append(hashMap.get(key)).append(",@@,");
        }
        Logger.info("NetworkProtocol.convertHashMapToString ends");
        // Return the resulting string
        return stringBuilder.toString();
    }
}
