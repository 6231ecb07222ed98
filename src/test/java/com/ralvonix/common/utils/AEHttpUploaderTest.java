/*
 * Checks AEHttpUploader's multipart upload against a loopback server whose /upload handler stores
 * the whole request body and answers {"code":200}. A PNG written to the activity's cache directory
 * is sent with two text fields, and the test checks each field part, the image part's filename,
 * and that the file went up as a JPEG re-encoding of the decoded bitmap. A second upload, of an
 * empty file, is expected to reach the listener with null instead of an uploader. upload() waits
 * until the listener has run, using a sentinel so a null result can be told apart from no call.
 */
package com.ralvonix.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.ralvonix.androidplugins.PluginHost;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AEHttpUploaderTest {

    @Test
    public void uploadsFieldsAndAJpegAndGivesNullForAFileThatIsNoImage() throws Exception {
        // Final so the handler can write into it; the handler fills it before replying, so it
        // holds the full request once the listener has the reply.
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/upload", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                for (int b = in.read(); b != -1; b = in.read()) {
                    body.write(b);
                }
                byte[] reply = "{\"code\":200}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";

        Activity activity = PluginHost.start();
        File image = new File(activity.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(image);
        // An 8 by 8 ARGB bitmap saved as PNG gives a small valid image file for the uploader to
        // read.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("user", "42");
        fields.put("note", "hi");

        AEHttpUploader result = upload(url, fields, Collections.singletonMap("image", image.getPath()));
        // ISO-8859-1 maps each byte to exactly one char, so binary JPEG bytes survive in the
        // string and can be searched with contains.
        String sent = body.toString("ISO-8859-1");
        // Each text field is its own part with a text/plain UTF-8 content type, a blank line, the
        // value and a closing CRLF.
        assertTrue(sent.contains("name=\"user\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n42\r\n"));
        assertTrue(sent.contains("name=\"note\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\nhi\r\n"));
        // The filename sent is the full path as given in the files map, not just the base name.
        assertTrue(sent.contains("name=\"image\"; filename=\"" + image.getPath() + "\""));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The expected bytes are rebuilt by decoding the file with readBitmapFromFile(image, 1)
        // and compressing as JPEG at quality 100; the test passes only if that is byte for byte
        // what was sent between the part's blank line and its closing CRLF.
        AEFileUtils.readBitmapFromFile(image, 1).compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        assertTrue(sent.contains("\r\n\r\n" + jpeg.toString("ISO-8859-1") + "\r\n"));
        assertEquals("{\"code\":200}", result.responseString);

        // With invalid image data disallowed, Robolectric's BitmapFactory no longer decodes
        // arbitrary bytes, so the empty note.txt fails to decode and the uploader is expected to
        // report null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File text = new File(activity.getCacheDir(), "note.txt");
        new FileOutputStream(text).close();
        assertNull(upload(url, fields, Collections.singletonMap("image", text.getPath())));
        server.stop(0);
    }

    private static AEHttpUploader upload(String url, Map<String, String> fields, Map<String, String> files) throws Exception {
        // Boolean.FALSE marks that the listener has not run yet, since it may deliver null; the
        // check compares by identity, so either an uploader or null ends the wait.
        final Object[] result = {Boolean.FALSE};
        AEHttpUploader.uploader(url, fields, files, new AEHttpUploader.HttpListener() {
            @Override
            protected void onPostRequest(AEHttpUploader uploader) {
                result[0] = uploader;
            }
        });
        PluginHost.await(new Callable<Boolean>() {
            public Boolean call() {
                return result[0] != Boolean.FALSE;
            }
        });
        return (AEHttpUploader) result[0];
    }
}
