package responses;

/** The answer of a guest Wi-Fi net test (WiTest), as the Wi-Fi tools read it from a file. */
public class WifiResponse {
}
