/*
 * Serves files from one folder over HTTP on the loopback address only. start binds a ServerSocket
 * and runs an accept loop on its own thread. Each connection goes to a new thread that reads the
 * request line, skips the headers, answers with the file or a 404, and closes. stop closes the
 * socket, which ends the accept loop through its IOException. start and stop are synchronized and
 * both check serverSocket, so repeated calls do nothing.
 */
package com.bradaza.cywjavalib;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A small HTTP server on localhost that answers GET with the files under one folder.
 */
public class SimpleWebServer {

    private final int port;
    private final File root;
    private ServerSocket serverSocket = null;

    public SimpleWebServer(int port, String root) {
        this.port = port;
        this.root = new File(root);
    }

    /** Starts serving; does nothing while the server runs. */
    public synchronized void start() {
        if (serverSocket != null) return;
        try {
            serverSocket = new ServerSocket();
            // Lets a restart bind the same port right after stop, while the old connection may
            // still be in TIME_WAIT.
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        } catch (IOException e) {
            e.printStackTrace();
            // Cleared so a later start can try to bind again.
            serverSocket = null;
            return;
        }
        // The loop keeps its own reference, so stop can null the field without the loop seeing
        // null.
        final ServerSocket listening = serverSocket;
        new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        final Socket socket = listening.accept();
                        new Thread(new Runnable() {
                            public void run() {
                                Answer(socket);
                            }
                        }).start();
                    }
                } catch (IOException e) {
                    // The socket was closed by stop().
                }
            }
        }, "SimpleWebServer").start();
    }

    public synchronized void stop() {
        if (serverSocket == null) return;
        try {
            serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        serverSocket = null;
    }

    private void Answer(Socket socket) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            // String.valueOf turns a null line from a closed connection into "null", which splits
            // into one part and gets a 404. A line such as "GET /R7HTML/index.html?x=1 HTTP/1.1"
            // splits into three parts.
            String[] request = String.valueOf(in.readLine()).split(" ");
            // Reads past the headers, which are not used.
            for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) ;
            File file = null;
            if (request.length > 1 && request[0].equals("GET")) {
                // The query is cut off before decoding, so "/R7HTML/index.html?user%3D7" maps to
                // root/R7HTML/index.html.
                String path = URLDecoder.decode(request[1].split("\\?")[0], "utf-8");
                file = new File(root, path);
            }
            // Folders and missing files both get 404 with a plain-text body.
            boolean found = file != null && file.isFile();
            byte[] body = found ? Files.readAllBytes(file.toPath()) : "Not Found".getBytes(StandardCharsets.UTF_8);
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 " + (found ? "200 OK" : "404 Not Found") + "\r\nContent-Type: "
                    + (found ? ContentType(file.getName()) : "text/plain") + "\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.flush();
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String ContentType(String name) {
        // Takes the lowercased text after the last dot; a name without a dot uses the whole name
        // and so falls to the default type.
        switch (name.substring(name.lastIndexOf('.') + 1).toLowerCase()) {
            case "html":
            case "htm":
                return "text/html";
            case "js":
                return "application/javascript";
            case "css":
                return "text/css";
            case "json":
                return "application/json";
            case "png":
                return "image/png";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            default:
                return "application/octet-stream";
        }
    }
}
