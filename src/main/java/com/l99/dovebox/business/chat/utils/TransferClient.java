/*
 * Uploads one file to a socket server and passes the server's reply back through an Android
 * Handler. A background task connects and sends the file name, the length, then the raw bytes. It
 * half-closes the socket and reads one reply. That reply is stored as the ChatMessage's multi URL
 * and posted with what=65536; any exception posts what=65538. A separate helper gathers file paths
 * recursively into a static list.
 */
package com.l99.dovebox.business.chat.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.l99.base.BaseApplication;
import com.l99.dovebox.business.chat.beans.ChatMessage;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TransferClient{     
	
    /**
     * Static, so paths from every instance collect in one list; nothing here removes entries.
     */
    private static ArrayList<String> fileList = new ArrayList<String>();
    public static boolean runing = true; 
    private String sendFilePath="";
    private ChatMessage message;
    
    private Handler handler;
    /**
     * send msgid
     */
    private long id;

    public TransferClient() {
        getFilePath(sendFilePath);
    }
    
    public TransferClient(String filePath){
    	Log.i("File", filePath);
    	this.sendFilePath = filePath;
    }
    
    /**
     * Returns at once; the upload runs on a new cached pool and its outcome arrives later on
     * handler. The task receives id, handler and message as arguments rather than reading these
     * fields.
     */
    public void service(Long id,Handler handler,ChatMessage message){
    	 Log.i("upload", " upload file ");
         this.handler=handler;
         this.message=message;
         this.id=id;
         ExecutorService executorService = Executors.newCachedThreadPool();
         executorService.execute(sendFile(id, sendFilePath, handler, message));
    }

    /**
     * 递归收集目录下所有文件路径
     * 
     * @param dirPath
     */
    private void getFilePath(String dirPath) {
        // listFiles returns null for a path that is not a readable directory, so such input adds
        // nothing; subdirectories are walked depth-first.
        File files[] = new File(dirPath).listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.isDirectory()) {
                    getFilePath(file.getAbsolutePath());
                } else {
                    fileList.add(file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Uploads the file over a socket and reports the server reply to the handler.
     * 
     * @param filePath
     * @return Runnable
     */
    private static Runnable sendFile(Long id,String filePath,Handler handler,ChatMessage message) {
        return new Runnable() {
            private Socket socket = null;

            // 设置了 l99.server 时传到它的主机，端口不变
            private String ip = BaseApplication.getServer() != null ? BaseApplication.getServer().split(":")[0] : "im.files.example";
            private int port = 10000;

            public void run() {
                File file = new File(filePath);
                DataInputStream fis = null;
                DataOutputStream dos = null;
                long progress = 0;
                String info = "";
                byte[] buf = new byte[8192];
                try {
                    socket = new Socket();
                
                    SocketAddress socketAddress = new InetSocketAddress(ip, port );
                    // Connecting gives up after 30 seconds. No read timeout is set, so the reply
                    // read waits as long as the server keeps the socket open.
                    socket.connect(socketAddress, 30000) ;
                    fis = new DataInputStream(new BufferedInputStream(
                            new FileInputStream(filePath)));
                    dos = new DataOutputStream(socket.getOutputStream());
                    // 文件名和长度
                    dos.writeUTF(file.getName());
                    
                    dos.flush();
                    // The header is writeUTF's two-byte length and modified UTF-8 name, then an
                    // eight-byte big-endian size. The body follows in writes of at most 8192
                    // bytes, such as 8192, 8192 and 3616 for a 20,000-byte file.
                    dos.writeLong(file.length());
                    dos.flush();

                    // 开始传输文件
                    while (true) {
                        int read = fis.read(buf);

                        if (read == -1) {
                            break;
                        }
                        progress += read; // 累计已传输数据总大小
                        dos.write(buf, 0, read);
                    }
                    dos.flush();
                    // Half-closes, so the server sees end of stream while the input side stays
                    // open for the reply.
                    socket.shutdownOutput();

                    // Read and stored before the streams close, since closing dos also closes the
                    // socket.
                    info = servInfoBack(socket);
                    //  设置消息multiUrl
                    message.setMultiUrl(info);
                    
                    fis.close();
                    dos.close();
                    socket.close();
                    Log.i("Handel", "send handel success!!");
                    // The reply text goes in obj and the id, cut to int, in arg1; an id of
                    // 4294967297 arrives as 1.
                    Message msg=new Message();
                    msg.obj=info;
                    msg.what=65536;
                    msg.arg1=id.intValue();
                    handler.sendMessage(msg);
                    Log.i("file", "send pro");
                } catch (Exception e) {
                    Message msg=new Message();
                    msg.what=65538;
                    handler.sendMessage(msg) ;
                }
            }

            // One read of at most 1024 bytes, decoded with the platform default charset. If the
            // server closes without sending, read returns -1, the String constructor throws, and
            // run posts the failure message.
            public String servInfoBack(Socket sock) throws Exception {
                InputStream sockIn = sock.getInputStream();
                byte[] bufIn = new byte[1024];
                int lenIn = sockIn.read(bufIn);
                String info = new String(bufIn, 0, lenIn);
                return info;
            }
        };
    }

}
