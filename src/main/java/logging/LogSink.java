package logging;

/** Where the Wi-Fi tool echoes its log lines: the screen (a WifiActivity) that shows them. */
public class LogSink {

    public Object target;
}
