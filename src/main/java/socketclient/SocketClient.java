/*
 * A TCP text client built on java.net.Socket: it resolves or adopts a remote endpoint, connects
 * with a timeout, writes strings as encoded bytes, reads text until a terminator, and closes its
 * streams and socket. Calls go constructor, then connect, then any mix of write and read, then
 * close. Every failure is rethrown as a project exception whose text comes from MessageFormat over
 * the static messages table. The static mode, shared by all instances, picks between null-checked,
 * state-checked paths (nonzero, the default set at class load) and bare paths (zero).
 */
package socketclient;

import socketclient.exceptions.RequestException;
import socketclient.exceptions.SocketCloseException;
import socketclient.exceptions.SocketNetworkException;
import socketclient.exceptions.ReceiveException;
import socketclient.exceptions.SendException;
import socketclient.exceptions.SocketTimeoutException2;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.channels.IllegalBlockingModeException;
import java.text.MessageFormat;

import support.flow.guard.Checks;

public class SocketClient {
	

  private Socket socket = null;
  private InetSocketAddress address = null;
  /**
   * Set to the given port by the hostname constructor and to -1 by the private one; the Socket
   * constructor leaves it at 0.
   */
  public int port;
  private DataOutputStream output = null;
  /**
   * Maximum number of chars taken by one read call in read.
   */
  private static final int bufferSize = 500;
  private BufferedReader input = null;
  /**
   * Static, so setMode changes the behaviour of every instance at once.
   */
  private static int mode;
  private static final String[] messages;
  
  static {
     // Starts the class in a nonzero mode, so the checked paths run unless setMode(0) is called.
     SocketClient.setMode(10);
     // Decodes the message table used for the exception texts.
     String[] decoded = new String[17];
     int i = 0;
     String stringEnc = "";
     int len = stringEnc.length();
     String val = null;
     char pos = '9';
     int prev = -1;
     // Cuts the text into chunks, each one's length given by the char just before it, and XORs
     // each char with a seven-step repeating key; the second pass uses a different base value than
     // the first.
     decode:
     for (;;) {
        int index2 = 78;
        prev++;
        String stringChunk = stringEnc.substring(prev, pos + prev);
        int key = -1;
        for (;;) {
           char[] charArr = stringChunk.toCharArray();
           int k = 0;
           do {
              int xor = index2;
              if (k%7 == 0) xor ^= 92;
              else if (k%7 == 1) xor ^= 28;
              else if (k%7 == 2) xor ^= 101;
              else if (k%7 == 3) xor ^= 28;
              else if (k%7 == 4) xor ^= 100;
              else if (k%7 == 5) xor ^= 38;
              else xor ^= 43;
              charArr[k] ^= xor;
              k++;
           } while (k < charArr.length);
           val = new String(charArr);
           val = val.intern();
           switch (key) {
              case 0:
                 decoded[i++] = val;
                 prev += pos;
                 if (prev<len) {
                    pos = stringEnc.charAt(prev);
                    break;
                 }
                 // The table is assigned only here; its 17 slots are the indexes used by the
                 // methods below.
                 messages = decoded;
                 break decode;
              default:
                 decoded[i++] = val;
                 prev += pos;
                 if (prev<len) {
                    pos = stringEnc.charAt(prev);
                    continue decode;
                 }
                 stringEnc = "";
                 len = stringEnc.length();
                 pos = 2;
                 prev = -1;
                 break;
           }
           index2 = 55;
           prev++;
           stringChunk = stringEnc.substring(prev, pos + prev);
           key = 0;
        }
     }
  }
  
  private SocketClient() {
     port = -1;
  }

    public SocketClient(Socket socket) {
        this.socket = socket;
        // Takes the remote address and port from the given socket, so getHost and getRemotePort
        // report the peer it already points at.
        address = new InetSocketAddress(this.socket.getInetAddress(),this.socket.getPort());
        output = null;
        input = null;
    }

    public SocketClient(String hostname, int port) throws SocketNetworkException {
        int flag = getModeFlag();
        this.port = port;
        try {
            socket = new Socket();
            // Only builds the endpoint; nothing is connected until connect is called. A port
            // outside 0 to 65535 throws IllegalArgumentException, which is wrapped as
            // SocketNetworkException.
            address = new InetSocketAddress(hostname, port);
        } catch (Exception e) {
            throw new SocketNetworkException(e, MessageFormat.format(messages[2],new Object[]{e.getMessage(),messages[5]}), -1, -1);
        }
        output = null;
        input = null;
        // With the default mode 10, getModeFlag returned 0, so this sets the mode to 1, still a
        // checked mode.
        if (Checks.current() == null) {
            setMode(flag + 1);
        }
    }

    public void close() throws SocketCloseException {
        try {
           // In checked modes a null socket is a no-op, and the reader and writer are closed
           // before the socket; mode zero closes only the socket.
           if(getMode()!=0){
              if(socket==null){
                 return;
              }
              if(output!=null){
                 output.close();
              }
              if(input!=null){
                 input.close();
              }
           }
           socket.close();
        } catch (IOException e) {
           throw new SocketCloseException(e, MessageFormat.format(messages[16],new Object[]{e.getMessage(),messages[5]}), -1, -1);
        }
    }

    public void connect(int millis) throws RequestException,SocketTimeoutException2 {
        try {
            // Blocks for up to millis milliseconds; 0 waits without limit.
            socket.connect(address, millis);
        } catch(IllegalArgumentException e) {
            throw new RequestException(e, MessageFormat.format(messages[9],new Object[]{e.getMessage(),messages[5]}), -1, -1);
        } catch(IllegalBlockingModeException e) {
            throw new RequestException(e, MessageFormat.format(messages[1],new Object[]{e.getMessage(),messages[5]}), -1, -1);
        } catch(SocketTimeoutException e) {
            throw new SocketTimeoutException2(e, MessageFormat.format(messages[14],new Object[]{e.getMessage(),messages[5]}), -1, -1);
        } catch(IOException e) {
            throw new RequestException(e, MessageFormat.format(messages[1],new Object[]{e.getMessage(),messages[5]}), -1, -1);
        }
    }

    public String read(int millis) throws ReceiveException,SocketTimeoutException2 {
        String s = "";
        int readBytes = 0;
        String result = "";
        char[] recvbuf = new char[bufferSize];
        
        try{
          if (getMode() != 0){
            if (!isOpen(false, true)){
              throw new ReceiveException(messages[4], -1, -1);
            }
            // The reader is made once and reused, so chars buffered but not yet returned carry
            // over to the next read call.
            if (input == null) input = new BufferedReader(new InputStreamReader(socket.getInputStream(),messages[7]));
          }
          // The timeout bounds each single read call, not the whole loop; a negative value throws
          // IllegalArgumentException, caught below.
          socket.setSoTimeout(millis);
          int check;
          while (true) {
            readBytes = input.read(recvbuf);
            // End of stream in checked modes ends the loop with whatever text has been gathered so
            // far.
            if (readBytes <= 0) {
              if (getMode() != 0) {
                check = result.length();
                break;
              }
              Checks.update(new int[3]);
            }
            s=String.copyValueOf(recvbuf,0,readBytes);
            result = result+s;
            
            char last = recvbuf[readBytes - 1];
            if (getMode() == 0) {
              check = last;
              break;
            }
            // keep reading until a terminating zero, or a line end with nothing more pending
            if (last != 0 && (last != '\n' || input.ready())){
              continue;
            }
            check = result.length();
            break;
          }
          if (getMode() != 0){
            // Any text gathered is returned; an empty result falls through to a ReceiveException
            // carrying the last read count, for example "-1" at end of stream.
            if (check != 0){
              return result;
            }
            check = 1;
          }
          Object[] args = new Object[check];
          args[0] = Integer.toString(readBytes);
          throw new ReceiveException(MessageFormat.format(messages[6], args), -1, -1);
        }catch(IllegalArgumentException e){
          int size = millis;
          if (getMode() != 0){
            // In checked modes a negative timeout is reported as a timeout exception rather than a
            // receive failure.
            if (millis < 0){
              throw new SocketTimeoutException2(e, MessageFormat.format(messages[8],new Object[]{e.getMessage(),messages[15]}), -1, -1);
            }
            size = 2;
          }
          Object[] args = new Object[size];
          args[0] = e.getMessage();
          args[1] = messages[5];
          throw new ReceiveException(e, MessageFormat.format(messages[0], args), -1, -1);
        }catch(SocketTimeoutException e){
          throw new SocketTimeoutException2(e, MessageFormat.format(messages[14],new Object[]{e.getMessage(),messages[5]}), -1, -1);
        }catch (Exception e) {
          throw new ReceiveException(e, MessageFormat.format(messages[12],new Object[]{e.getMessage(),messages[5]}), -1, -1);
        }
    }

    public int write(String s, int millis) throws SendException,SocketTimeoutException2 {
      try {
         // Only the output direction is checked here; a socket whose input is shut down can still
         // be written to.
         boolean isConnected = isOpen(true, false);
         boolean send = isConnected;
         if (getMode() != 0) {
            if (!isConnected) {
               throw new SendException(messages[13], -1, -1);
            }
            // In checked modes an empty string sends nothing but still returns 0.
            send = s.length() != 0;
         }
         if (send) {
            // A new stream wrapper is made on every call over the same socket output stream; the
            // field keeps only the latest for close.
            output = new DataOutputStream(socket.getOutputStream());
            byte[] bytes = s.getBytes(messages[3]);
            output.write(bytes, 0, bytes.length);
         }
      } catch (IllegalArgumentException e) {
         int size = millis;
         if (getMode() != 0) {
            if (millis < 0) {
               throw new SocketTimeoutException2(e, MessageFormat.format(messages[14],new Object[]{e.getMessage(),messages[5]}), -1, -1);
            }
            size = 2;
         }
         Object[] args = new Object[size];
         args[0] = e.getMessage();
         args[1] = messages[5];
         throw new SendException(e, MessageFormat.format(messages[10], args), -1, -1);
      } catch (Exception e) {
         throw new SendException(e, MessageFormat.format(messages[11],new Object[]{e.getMessage(),messages[5]}), -1, -1);
      }
      // Counts chars, not bytes: a 5-char string returns 5 whatever number of bytes the charset in
      // messages[3] produces.
      return s.length();
    }

    public boolean isConnected() {
        // getModeFlag is nonzero only in mode zero, so mode zero skips the null check here.
        if (getModeFlag() != 0) {
            return socket.isConnected();
        }
        return socket != null && socket.isConnected();
    }

    public boolean isClosed() {
        if (getMode() == 0) {
            return socket.isClosed();
        }
        return socket == null || socket.isClosed();
    }

    public String getHost() {
        if (getMode() == 0) {
            return address.getHostName();
        }
        // Checked modes return an empty host and -1 ports when no endpoint or socket is set.
        return address == null?"":address.getHostName();
    }

    public int getRemotePort() {
        if (getMode() == 0) {
            return address.getPort();
        }
        return address == null?-1:address.getPort();
    }

    public int getLocalPort() {
        if (getMode() == 0) {
            return socket.getLocalPort();
        }
        return socket == null?-1:socket.getLocalPort();
    }

    private Socket getSocket() {
        return socket;
    }

    // true when the socket is open and not shut down in the requested direction
    private boolean isOpen(boolean sending, boolean receiving)
    {
        boolean shutdown = false;
        boolean closed = isClosed();
        if(getMode()==0)
            return closed;
        if(closed)
            return false;
        // When both flags are true the input check is the one kept, since it is assigned last.
        if(sending)
            shutdown=getSocket().isOutputShutdown();
        if(receiving)
            shutdown=getSocket().isInputShutdown();
        return !shutdown;
    }

   public static void setMode(int mode) {
      SocketClient.mode = mode;
   }

   public static int getMode() {
      return mode;
   }
   
   /**
    * Returns 62 in mode zero and 0 in every other mode.
    */
   public static int getModeFlag(){
      if(getMode()==0){
         return 62;
      }else{
         return 0;
      }
   }

}
