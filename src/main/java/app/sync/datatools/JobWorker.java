/*
 * Runs a sync job's requests on a worker thread, in one of two ways chosen at construction: mode 0
 * feeds each request's data to the local object database, and any other mode sends each request
 * over HTTP. Both paths act only when the job's state is NEW. They then move it to START and
 * report OKLOCAL when it holds no requests, or otherwise report OKPART or ERRPART once per request
 * through setState. The HTTP path builds the URL and body from the job's method, content type and
 * token, and follows redirects itself. It hands each response stream to the job and gathers
 * headers and cookies onto the request.
 */
package app.sync.datatools;

import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class JobWorker implements Runnable {
    /**
     * Selects the path in run: 0 loads requests into the local database, and every other value,
     * negatives included, takes the HTTP path.
     */
    public final int mode;
    /**
     * Must be set before run is called; mode 0 reads it as a BaseTask, so the same field serves
     * both paths.
     */
    public HttpJob job;

    public JobWorker(int mode) {
        this.mode = mode;
    }

    /**
     * Returns at once unless the job's state is NEW. Requests are handled in list order, and each
     * one's outcome is reported before the next one starts.
     */
    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                BaseTask job = this.job;
                Log.d("DBWorker", "run : " + job.state + ", " + job.getRequests().size());
                Thread.currentThread();
                if (job.state == TaskState.NEW) {
                    job.setState(TaskState.START, null);
                    // An empty request list ends the job as OKLOCAL with a null request, so no
                    // per-request state is ever reported.
                    if (job.getRequests().size() == 0) {
                        job.setState(TaskState.OKLOCAL, null);
                        return;
                    }
                    Log.d("DBWorker", "RQ size : " + job.getRequests().size());
                    Iterator it = job.getRequests().iterator();
                    while (it.hasNext()) {
                        HttpRequest rq = (HttpRequest) it.next();
                        // A failure while loading one request's data is reported as ERRPART for
                        // that request only, and the loop goes on with the next request.
                        try {
                            ObjWatchDatabase.instance.loadObjectsForRequest(rq.data);
                            job.setState(TaskState.OKPART, rq);
                        } catch (Exception e3) {
                            job.setState(TaskState.ERRPART, rq);
                            Log.d("DBWorker", "Exception!!!" + e3);
                            e3.printStackTrace();
                        }
                    }
                    return;
                }
                return;
            // Every mode other than 0 lands here and sends the job's requests over HTTP, using the
            // job's method, content type and token for each hop.
            default:
                HttpJob job2 = this.job;
                log("run(): " + job2.state + ", " + job2.getRequests().size());
                Thread.currentThread();
                if (job2.state == TaskState.NEW) {
                    job2.setState(TaskState.START, null);
                    if (job2.getRequests().size() == 0) {
                        job2.setState(TaskState.OKLOCAL, null);
                        return;
                    } else {
                        log("RQ size : " + job2.getRequests().size());
                        Iterator it2 = job2.getRequests().iterator();
                        while (it2.hasNext()) {
                            HttpRequest rq2 = (HttpRequest) it2.next();
                            // Declared outside the try so the catch can disconnect it; it is still
                            // null when the failure comes before openConnection, and the inner
                            // catch then absorbs the exception that disconnect throws.
                            HttpURLConnection con = null;
                            try {
                                // Clearing the redirect list makes every run start at the first
                                // hop, so the method and query handling below treat the request as
                                // new.
                                rq2.redirects = null;
                                // Starts as ERRPART and becomes OKPART when a hop gets through
                                // handleResponse; any exception skips to the catch, so reaching
                                // setState after the loop means at least one hop succeeded.
                                TaskState taskState = TaskState.ERRPART;
                                HttpRequest currRq = rq2;
                                TaskState state = taskState;
                                // Set from the first hop's URL and kept across redirects; the
                                // Authorization header only goes to hops with the same scheme,
                                // host and port as this one.
                                URL originUrl = null;
                                // Redirects are followed manually until no Location header comes back
                                while (currRq != null) {
                                    String reqUrl = currRq.url;
                                    HttpMethod method = job2.method;
                                    // After any redirect the hop is sent as GET whatever the job's
                                    // method, and the body is neither re-sent nor encoded into the
                                    // query again.
                                    if (((ArrayList) currRq.getRedirects()).size() > 0) {
                                        method = HttpMethod.GET;
                                    }
                                    // For a GET with a body, the body must be a Map of String keys
                                    // to String values: each pair becomes key=value with only the
                                    // value URL-encoded, and pairs are joined by &. A non-Map body
                                    // or non-String value throws ClassCastException, which is
                                    // logged, and the URL is left without the query.
                                    if (method == HttpMethod.GET && currRq.body != null && ((ArrayList) currRq.getRedirects()).size() == 0) {
                                        try {
                                            Map body = (Map) currRq.body;
                                            if (body.size() > 0) {
                                                StringBuffer stringBuffer = new StringBuffer();
                                                for (Object next : body.keySet()) {
                                                    String keyName = (String) next;
                                                    if (stringBuffer.length() > 0) {
                                                        stringBuffer.append("&");
                                                    }
                                                    stringBuffer.append(keyName);
                                                    stringBuffer.append("=");
                                                    stringBuffer.append(URLEncoder.encode((String) body.get(keyName), "UTF-8"));
                                                }
                                                if (!reqUrl.contains("?")) {
                                                    reqUrl = reqUrl + "?";
                                                } else {
                                                    reqUrl = reqUrl + "&";
                                                }
                                                reqUrl = reqUrl + stringBuffer.toString();
                                            }
                                        } catch (Exception e22) {
                                            Log.e("HTTPWorker", "er> " + e22.getMessage(), e22);
                                            e22.getMessage();
                                        }
                                    }
                                    if (reqUrl.contains("?&")) {
                                        reqUrl = reqUrl.replace("?&", "?");
                                    }
                                    // A malformed url throws MalformedURLException, which the
                                    // catch below reports as ERRPART for this request.
                                    URL url = new URL(reqUrl);
                                    if (originUrl == null) {
                                        originUrl = url;
                                    }
                                    con = (HttpURLConnection) url.openConnection();
                                    con.setRequestMethod(method.name());
                                    log(" reqUrl=" + reqUrl);
                                    log(" reqContent=" + job2.contentType);
                                    // The JSON default is written onto the job itself, so it also
                                    // applies to the job's later requests and later hops.
                                    if (method == HttpMethod.POST && job2.contentType == null) {
                                        job2.contentType = "application/json; charset=UTF-8";
                                    }
                                    String contentType = job2.contentType;
                                    if (contentType != null) {
                                        con.setRequestProperty("Content-Type", contentType);
                                    }
                                    // Only a request with a body streams it: a streaming request
                                    // without one fails on the JDK's connection before it is sent.
                                    if (method == HttpMethod.POST && currRq.body != null) {
                                        con.setChunkedStreamingMode(0);
                                    }
                                    // Both timeouts are 30 seconds; a connect or read taking
                                    // longer throws, and the request is reported as ERRPART.
                                    con.setReadTimeout(30000);
                                    con.setConnectTimeout(30000);
                                    // With automatic redirects off, a 3xx response comes back to
                                    // this loop, which reads Location itself further down.
                                    con.setInstanceFollowRedirects(false);
                                    con.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/61.0.3163.100 Safari/537.36 OPR/48.0.2685.39");
                                    con.setRequestProperty("Accept-Language", "en-US, en;q=0.8");
                                    con.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8");
                                    con.setRequestProperty("Host", "" + url.getHost());
                                    con.setRequestProperty("Connection", "keep-alive");
                                    if (job2.token != null && isSameOrigin(originUrl, url)) {
                                        con.setRequestProperty("Authorization", "Bearer " + job2.token);
                                    }
                                    // Only a POST with a body is serialized: JSON through a Gson
                                    // borrowed from the database and released whether toJson
                                    // succeeds or throws, or form encoding. Any other content type
                                    // leaves dataToSend empty.
                                    if (method == HttpMethod.POST && currRq.body != null) {
                                        String dataToSend = "";
                                        if ("application/json; charset=UTF-8".equals(job2.contentType)) {
                                            Gson gson = ObjWatchDatabase.borrowGson();
                                            try {
                                                dataToSend = gson.toJson(currRq.body);
                                            } catch (Throwable th) {
                                                ObjWatchDatabase.releaseGson(gson);
                                                throw th;
                                            }
                                            ObjWatchDatabase.releaseGson(gson);
                                        } else if ("application/x-www-form-urlencoded".equals(job2.contentType)) {
                                            // Keys and String.valueOf of each value are
                                            // URL-encoded in the map's iteration order; example:
                                            // {q=a b, n=2} becomes q=a+b&n=2.
                                            Map<String, Object> pars = (Map) currRq.body;
                                            StringBuilder result = new StringBuilder();
                                            for (Map.Entry<String, Object> parEntry : pars.entrySet()) {
                                                if (result.length() != 0) {
                                                    result.append('&');
                                                }
                                                result.append(URLEncoder.encode(parEntry.getKey(), "UTF-8"));
                                                result.append('=');
                                                result.append(URLEncoder.encode(String.valueOf(parEntry.getValue()), "UTF-8"));
                                            }
                                            dataToSend = result.toString();
                                        }
                                        log("dataToSend " + dataToSend);
                                        // Converts to UTF-8 bytes; outside the zip branch, their
                                        // count is what the Content-Length header reports.
                                        byte[] content = dataToSend.getBytes("UTF-8");
                                        // An octet-stream body is sent as a zip; neither
                                        // serializer above matches this type, so the postData
                                        // entry holds the empty dataToSend.
                                        if (job2.contentType.equals("application/octet-stream")) {
                                            // Binary uploads are zipped: the body first, then each attachment
                                            con.setDoOutput(true);
                                            ZipOutputStream os = new ZipOutputStream(con.getOutputStream());
                                            os.putNextEntry(new ZipEntry("postData"));
                                            os.write(content);
                                            os.closeEntry();
                                            os.flush();
                                            // Attachments are only read in this zip branch; a null
                                            // or empty list adds no entries after postData.
                                            if (!(currRq.attachments == null || currRq.attachments.size() <= 0)) {
                                                // One 16 KB buffer is reused for every attachment
                                                // copy.
                                                byte[] bFile = new byte[16384];
                                                Iterator it22 = currRq.attachments.iterator();
                                                while (it22.hasNext()) {
                                                    Attachment attachment = (Attachment) it22.next();
                                                    // Only a file whose class is exactly java.io.File is
                                                    // zipped here, under the file's own name; a subclass
                                                    // fails this test and falls to the branches below.
                                                    if (attachment.file.getClass() == File.class) {
                                                        File fileToBeZipped = attachment.file;
                                                        FileInputStream fis = new FileInputStream(fileToBeZipped);
                                                        os.putNextEntry(new ZipEntry(fileToBeZipped.getName()));
                                                        while (true) {
                                                            int length = fis.read(bFile);
                                                            // read returns -1 at end of file, which ends the
                                                            // copy; a 0 would end it too.
                                                            if (length <= 0) {
                                                                break;
                                                            }
                                                            os.write(bFile, 0, length);
                                                        }
                                                        os.closeEntry();
                                                        fis.close();
                                                    } else if ((Object) attachment.file.getClass() == InputStream.class) {
                                                        InputStream fis2 = (InputStream) (Object) attachment.file;
                                                        os.putNextEntry(new ZipEntry(attachment.name));
                                                        while (true) {
                                                            int length2 = fis2.read(bFile);
                                                            if (length2 <= 0) {
                                                                break;
                                                            }
                                                            os.write(bFile, 0, length2);
                                                        }
                                                        os.closeEntry();
                                                        fis2.close();
                                                    } else {
                                                        log("TODO(else): attachment.getAttachment().getClass()=" + attachment.file.getClass());
                                                    }
                                                    os.flush();
                                                }
                                            }
                                            // Writes the zip's central directory, which readers
                                            // need to list the entries.
                                            os.finish();
                                        } else {
                                            // Non-zip bodies are written in a single write, with
                                            // the length announced from the byte count.
                                            con.addRequestProperty("Content-Length", String.valueOf(content.length));
                                            con.setDoOutput(true);
                                            OutputStream os2 = con.getOutputStream();
                                            os2.write(content);
                                            os2.flush();
                                        }
                                    }
                                    // getResponseCode sends the request if needed and waits for
                                    // the status line. getInputStream below throws IOException for
                                    // status 400 and above, so those responses never reach
                                    // handleResponse and are reported as ERRPART.
                                    log(" ResponseCode = " + con.getResponseCode());
                                    con.getResponseCode();
                                    // Called on every hop, including 3xx responses whose Location
                                    // leads to another hop.
                                    job2.handleResponse(currRq, con.getInputStream());
                                    state = TaskState.OKPART;
                                    // On the first hop headers and cookies start empty. On later
                                    // hops they continue the collections stored on this request at
                                    // the end of the previous hop, so values from all hops
                                    // accumulate.
                                    Map headers = ((ArrayList) currRq.getRedirects()).size() != 0 ? currRq.responseHeaders : new HashMap();
                                    List<HttpCookie> cookies = ((ArrayList) currRq.getRedirects()).size() != 0 ? currRq.cookies : new ArrayList();
                                    log("RESP header START ---");
                                    String newLocation = null;
                                    // getHeaderFields also lists the status line under a null key,
                                    // which HashMap accepts, so it is copied as well.
                                    for (Map.Entry<String, List<String>> entry : con.getHeaderFields().entrySet()) {
                                        // Each header keeps the values of earlier hops, and this
                                        // hop's values are appended after them.
                                        List<String> fval = (List) headers.get(entry.getKey());
                                        if (fval == null) {
                                            fval = new ArrayList();
                                        }
                                        boolean isCookie = "Set-Cookie".equalsIgnoreCase(entry.getKey());
                                        boolean isLocation = "Location".equalsIgnoreCase(entry.getKey());
                                        for (String fvalItem : entry.getValue()) {
                                            fval.add(fvalItem);
                                            if (isCookie) {
                                                // HttpCookie.parse throws IllegalArgumentException
                                                // for a malformed cookie header, which ends the
                                                // whole request as ERRPART.
                                                List<HttpCookie> cookiesValue = HttpCookie.parse(fvalItem);
                                                if (cookiesValue != null && cookiesValue.size() > 0) {
                                                    cookies.addAll(cookiesValue);
                                                }
                                            }
                                            if (isLocation) {
                                                // If several Location values come back, the last one
                                                // decides the next hop.
                                                newLocation = fvalItem;
                                            }
                                        }
                                        log("RESP header> " + entry.getKey() + " : " + fval);
                                        headers.put(entry.getKey(), fval);
                                    }
                                    log("RESP header END ---");
                                    log("new redirect url:" + newLocation + " , number of redirect locations already in the list = " + ((ArrayList) currRq.getRedirects()).size());
                                    // No Location ends the loop after this hop.
                                    if (newLocation == null) {
                                        currRq = null;
                                    } else {
                                        // The list holds one entry per redirect already taken, so
                                        // hops 1 to 11 may each redirect. If the twelfth response
                                        // redirects again, the loop ends with that response
                                        // already handed to the job and the request still counted
                                        // OKPART.
                                        if (((ArrayList) currRq.getRedirects()).size() > 10) {
                                            Log.w("HTTPWorker", "redirect: TOO MANY (>10): " + ((ArrayList) currRq.getRedirects()).size());
                                            currRq = null;
                                        } else {
                                            // The request's url is overwritten with each redirect
                                            // target, resolved against this hop's URL so a relative
                                            // Location works, while originUrl keeps the first one.
                                            currRq.url = new URL(url, newLocation).toString();
                                        }
                                        if (currRq != null) {
                                            ((ArrayList) currRq.getRedirects()).add(newLocation);
                                        }
                                    }
                                    // Stored after every hop; the next hop reads these back
                                    // through currRq, which is the same object, and keeps adding
                                    // to them.
                                    rq2.responseHeaders = headers;
                                    rq2.cookies = cookies;
                                    // Each hop's connection is closed before the next hop opens
                                    // its own.
                                    con.disconnect();
                                }
                                // Reported once per request, after its last hop, with the request
                                // whose url now holds the final target.
                                job2.setState(state, rq2);
                            } catch (Exception e3) {
                                // Any exception from encoding, connecting, writing the body,
                                // reading the response or parsing cookies ends this request as
                                // ERRPART, and the loop moves on to the next request.
                                job2.setState(TaskState.ERRPART, rq2);
                                try {
                                    con.disconnect();
                                } catch (Exception ez1) {
                                    Log.e("HTTPWorker", "Exception on try disconnect: " + ez1.getMessage(), ez1);
                                    ez1.getMessage();
                                    ez1.printStackTrace();
                                }
                                Log.e("HTTPWorker", "Exception!!! " + e3.getMessage(), e3);
                                e3.getMessage();
                                e3.printStackTrace();
                            }
                        }
                        return;
                    }
                }
                return;
        }
    }

    /**
     * Debug output under the HTTPWorker tag, which receives request URLs, the content type, the
     * whole outgoing body and every response header.
     */
    public void log(String msg) {
        Log.d("HTTPWorker", msg);
    }

    private static boolean isSameOrigin(URL a, URL b) {
        int portA = a.getPort() == -1 ? a.getDefaultPort() : a.getPort();
        int portB = b.getPort() == -1 ? b.getDefaultPort() : b.getPort();
        return a.getProtocol().equalsIgnoreCase(b.getProtocol())
                && a.getHost().equalsIgnoreCase(b.getHost())
                && portA == portB;
    }
}
