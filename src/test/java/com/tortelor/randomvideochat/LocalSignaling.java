/*
 * Starts the Node server in the signaling directory with PORT 0, so the operating system picks a
 * free port, and reads that port from the server's first output line. A daemon thread copies every
 * later output line into log, which tests search for event lines, and echoes it to stdout. route
 * installs one OkHttp client both as socket.io's default for HTTP and WebSocket and as the source
 * of Robolectric media info, so the app's connections and its video loads all reach that port.
 */
package com.tortelor.randomvideochat;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.socket.client.IO;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part of a run: starts the signaling stand-in on a free port, points the app's
 * server name at it (the socket.io client's default OkHttp factories) and lets Robolectric's media
 * player play the videos it serves, fetched as a device would.
 */
class LocalSignaling {
    final List<String> log = new CopyOnWriteArrayList<>();
    final int port;
    private final Process server;
    final OkHttpClient client;

    LocalSignaling() throws IOException {
        ProcessBuilder builder = new ProcessBuilder("node", "server.js").directory(new File("stubs/signaling"))
                .redirectErrorStream(true);
        builder.environment().put("PORT", "0");
        server = builder.start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String first = out.readLine();
        if (first == null || !first.startsWith("listening ")) {
            throw new IOException("signaling stand-in did not start: " + first);
        }
        // The first line must read listening followed by the port, and substring(10) skips those
        // ten characters; e.g. listening 41234 gives 41234.
        this.port = Integer.parseInt(first.substring(10));
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) {
                    log.add(line);
                    System.out.println("signaling: " + line);
                }
            } catch (IOException ignored) {
            }
        });
        // Being a daemon, the reader cannot keep the JVM alive while blocked in readLine.
        reader.setDaemon(true);
        reader.start();
        client = route(port);
    }

    /** Points the app's server name at the stand-in listening on port of this machine. */
    static OkHttpClient route(int port) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            HttpUrl url = chain.request().url();
            // Only requests to the app's configured host are rewritten, to plain http on loopback
            // at port; the path and query stay unchanged.
            if (url.host().equals("videochat.example")) {
                url = url.newBuilder().scheme("http").host("127.0.0.1").port(port).build();
            }
            return chain.proceed(chain.request().newBuilder().url(url).build());
        }).build();
        IO.setDefaultOkHttpCallFactory(client);
        IO.setDefaultOkHttpWebSocketFactory(client);
        // Media info is given only for a source matching a file in the videos directory that the
        // server returns with a success status: 5000 ms duration and 1000 ms preparation delay;
        // anything else gets null.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            for (String name : new File("stubs/signaling/videos").list()) {
                String url = "http://videochat.example/videos/" + name;
                if (source.equals(DataSource.toDataSource(url))) {
                    try (Response video = client.newCall(new Request.Builder().url(url).build()).execute()) {
                        return video.isSuccessful() ? new ShadowMediaPlayer.MediaInfo(5000, 1000) : null;
                    } catch (IOException e) {
                        return null;
                    }
                }
            }
            return null;
        });
        return client;
    }

    void stop() {
        // Destroying the process ends its output, which ends the reader thread's loop.
        server.destroy();
        client.dispatcher().executorService().shutdown();
    }
}
