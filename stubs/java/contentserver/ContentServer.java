// Stand-in for the festival's content server, written from the app's callers (ServiceConnector,
// AssetUpdater, SurveySubmissionService, CloudMessagingService). It serves <dir>/dataset.json,
// read on every request, and the files its "assets" catalogue names under <dir>/assets/.
// Run: java stubs/java/contentserver/ContentServer.java <dataset-dir> [port]
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Routes GET /content-sync/dataset to the raw dataset.json, or to 304 when the x-app-ds-timestamp
 * header equals the data set's "ts" value. GET /dataset-assets/<hash> returns the asset whose
 * contentHash matches, and a "bytes=N-" Range header gets 206 with the tail or 416 past the end.
 * POSTs to /survey/response are kept only for survey ids listed in the data set, and posted device
 * tokens only when non-empty; both go into thread-safe lists that callers can read back. Any other
 * request gets 404. Because the directory field is volatile and re-read per request, setDatasetDir
 * takes effect on the next request.
 */
public class ContentServer
{
  private final HttpServer server;
  private volatile File datasetDir;
  private final List<Map<String, String>> surveyResponses = new CopyOnWriteArrayList<>();
  private final List<String> deviceTokens = new CopyOnWriteArrayList<>();

  public static void main(String[] args)
    throws IOException
  {
    ContentServer s = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
    System.out.println("ContentServer on port "+s.getPort()+" serving "+args[0]);
  }

  /**
   * Starts a server on 127.0.0.1; port 0 picks a free port.
   */
  public static ContentServer start(File datasetDir, int port)
    throws IOException
  {
    return new ContentServer(datasetDir, port);
  }

  private ContentServer(File datasetDir, int port)
    throws IOException
  {
    this.datasetDir = datasetDir;
    server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public int getPort()
  {
    return server.getAddress().getPort();
  }

  public void stop()
  {
    server.stop(0);
  }

  /**
   * Serves another data set from the next request on.
   */
  public void setDatasetDir(File datasetDir)
  {
    this.datasetDir = datasetDir;
  }

  /**
   * Each posted survey: "survey" -> its id, then the form fields (q[<questionId>] -> answer).
   */
  public List<Map<String, String>> getSurveyResponses()
  {
    return surveyResponses;
  }

  public List<String> getDeviceTokens()
  {
    return deviceTokens;
  }

  private void handle(HttpExchange ex)
    throws IOException
  {
    try
    {
      String path = ex.getRequestURI().getPath();
      boolean get = ex.getRequestMethod().equals("GET");
      if (path.equals("/content-sync/dataset") && get)
        sendDataset(ex);
      else if (path.startsWith("/dataset-assets/") && get)
        sendAsset(ex, path.substring("/dataset-assets/".length()));
      else if (path.equals("/survey/response") && !get)
        takeSurveyResponse(ex);
      else if (path.equals("/push-notifications/device") && !get)
        takeDeviceToken(ex);
      else
        send(ex, 404, null);
    }
    finally
    {
      ex.close();
    }
  }

  private void sendDataset(HttpExchange ex)
    throws IOException
  {
    byte[] json = Files.readAllBytes(new File(datasetDir, "dataset.json").toPath());
    Map<?, ?> dataset = parse(json);
    Object ts = dataset == null ? null : dataset.get("ts");
    String sentTs = ex.getRequestHeaders().getFirst("x-app-ds-timestamp");
    ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    if (ts != null && ts.toString().equals(sentTs))
      send(ex, 304, null);
    else
      send(ex, 200, json);
  }

  private void sendAsset(HttpExchange ex, String hash)
    throws IOException
  {
    File file = null;
    for (Object asset : list(readDataset(), "assets"))
    {
      if (hash.equals(((Map<?, ?>)asset).get("contentHash")))
        file = new File(new File(datasetDir, "assets"), (String)((Map<?, ?>)asset).get("filename"));
    }
    if (file == null || !file.isFile())
    {
      send(ex, 404, null);
      return;
    }
    byte[] data = Files.readAllBytes(file.toPath());
    String range = ex.getRequestHeaders().getFirst("Range");
    if (range == null || !range.matches("bytes=\\d+-"))
    {
      send(ex, 200, data);
      return;
    }
    int from = Integer.parseInt(range.substring(6, range.length()-1));
    if (from >= data.length)
    {
      ex.getResponseHeaders().set("Content-Range", "bytes */"+data.length);
      send(ex, 416, null);
      return;
    }
    ex.getResponseHeaders().set("Content-Range", "bytes "+from+"-"+(data.length-1)+"/"+data.length);
    send(ex, 206, Arrays.copyOfRange(data, from, data.length));
  }

  private void takeSurveyResponse(HttpExchange ex)
    throws IOException
  {
    String surveyId = parseForm(ex.getRequestURI().getRawQuery()).get("survey");
    boolean known = false;
    for (Object survey : list(readDataset(), "surveys"))
      known |= String.valueOf(((Map<?, ?>)survey).get("id")).equals(surveyId);
    if (!known)
    {
      send(ex, 404, ("Unknown survey "+surveyId).getBytes("UTF-8"));
      return;
    }
    Map<String, String> response = new LinkedHashMap<>();
    response.put("survey", surveyId);
    response.putAll(parseForm(readBody(ex)));
    surveyResponses.add(response);
    System.out.println("ContentServer: survey response "+response);
    send(ex, 200, null);
  }

  private void takeDeviceToken(HttpExchange ex)
    throws IOException
  {
    String token = parseForm(readBody(ex)).get("token");
    if (token == null || token.isEmpty())
    {
      send(ex, 400, null);
      return;
    }
    deviceTokens.add(token);
    System.out.println("ContentServer: device token "+token);
    send(ex, 200, null);
  }

  private void send(HttpExchange ex, int status, byte[] body)
    throws IOException
  {
    System.out.println("ContentServer: "+ex.getRequestMethod()+" "+ex.getRequestURI()+" -> "+status);
    ex.sendResponseHeaders(status, body == null ? -1 : body.length);
    if (body != null)
      ex.getResponseBody().write(body);
  }

  private static String readBody(HttpExchange ex)
    throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    InputStream in = ex.getRequestBody();
    byte[] buffer = new byte[4096];
    for (int n; (n = in.read(buffer)) > 0; )
      out.write(buffer, 0, n);
    return out.toString("UTF-8");
  }

  private static Map<String, String> parseForm(String form)
    throws IOException
  {
    Map<String, String> fields = new LinkedHashMap<>();
    if (form == null || form.isEmpty())
      return fields;
    for (String pair : form.split("&"))
    {
      int eq = pair.indexOf('=');
      String name = eq < 0 ? pair : pair.substring(0, eq);
      fields.put(URLDecoder.decode(name, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq+1), "UTF-8"));
    }
    return fields;
  }

  private Map<?, ?> readDataset()
    throws IOException
  {
    return parse(Files.readAllBytes(new File(datasetDir, "dataset.json").toPath()));
  }

  private static List<?> list(Map<?, ?> dataset, String key)
  {
    Object value = dataset == null ? null : dataset.get(key);
    return value instanceof List ? (List<?>)value : Collections.emptyList();
  }

  /**
   * The data set as Maps, Lists, Strings, BigDecimals, Booleans and nulls, or null if it is not
   * a JSON object (a malformed data set is still served as it is).
   */
  private static Map<?, ?> parse(byte[] json)
    throws IOException
  {
    try
    {
      JsonReader reader = new JsonReader(new String(json, "UTF-8"));
      Object value = reader.read();
      return reader.atEnd() && value instanceof Map ? (Map<?, ?>)value : null;
    }
    catch (RuntimeException e)
    {
      return null;
    }
  }

  private static class JsonReader
  {
    private final String text;
    private int pos;

    JsonReader(String text)
    {
      this.text = text;
    }

    boolean atEnd()
    {
      skipSpace();
      return pos == text.length();
    }

    Object read()
    {
      char c = next();
      if (c == '{')
      {
        Map<String, Object> map = new HashMap<>();
        skipSpace();
        if (text.charAt(pos) == '}')
        {
          pos++;
          return map;
        }
        do
        {
          String key = (String)read();
          expect(next() == ':');
          map.put(key, read());
        }
        while ((c = next()) == ',');
        expect(c == '}');
        return map;
      }
      if (c == '[')
      {
        List<Object> list = new ArrayList<>();
        skipSpace();
        if (text.charAt(pos) == ']')
        {
          pos++;
          return list;
        }
        do
          list.add(read());
        while ((c = next()) == ',');
        expect(c == ']');
        return list;
      }
      if (c == '"')
        return readString();
      int start = --pos;
      while (pos < text.length() && "+-.0123456789eEtrufalsn".indexOf(text.charAt(pos)) >= 0)
        pos++;
      String word = text.substring(start, pos);
      if (word.equals("true") || word.equals("false"))
        return Boolean.valueOf(word);
      if (word.equals("null"))
        return null;
      return new BigDecimal(word);
    }

    private String readString()
    {
      StringBuilder s = new StringBuilder();
      for (char c; (c = text.charAt(pos++)) != '"'; )
      {
        if (c == '\\')
        {
          c = text.charAt(pos++);
          int i = "bfnrt".indexOf(c);
          if (c == 'u')
          {
            c = (char)Integer.parseInt(text.substring(pos, pos+4), 16);
            pos += 4;
          }
          else if (i >= 0)
            c = "\b\f\n\r\t".charAt(i);
        }
        s.append(c);
      }
      return s.toString();
    }

    private char next()
    {
      skipSpace();
      return text.charAt(pos++);
    }

    private void skipSpace()
    {
      while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
        pos++;
    }

    private void expect(boolean ok)
    {
      if (!ok)
        throw new IllegalArgumentException("Malformed JSON at "+pos);
    }
  }
}
