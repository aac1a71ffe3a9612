/*
 * Keeps a single instance that connects to an IBM i host through the Toolbox classes, records the
 * host CCSID, and calls host programs whose text output goes to extractHost from the parent class.
 * connect must run first. It creates the AS400 object and the ccsid that decodeText, runProgram
 * and loadHostInfo build their converters on, and it ends by calling loadHostInfo itself. The
 * static block builds a string table that supplies the program names passed to ProgramCall.run,
 * the text parameters and the failure message. The values of sentinel() and probe() decide whether
 * credentials are set, whether a program runs and which parameter is read back.
 */
package host.as400;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Bin4;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;

import java.beans.PropertyVetoException;

public class As400SystemInfo extends Logger {

        /** the instance **/
	private static As400SystemInfo instance;

        /**
         * Created by connect; every converter and ProgramCall in this class is built on it.
         */
        private AS400 system = null;
        /**
         * The host CCSID, read in connect and reused by decodeText so that decoding follows the
         * connected host.
         */
        private int ccsid;

        /**
         * Six entries, filled once by the static block; indexes 0 to 5 are used by the methods
         * below.
         */
        private static final String[] strings;

        /* decodes the packed string table, stored in two parts with their own keys */
        static {
            String[] decoded = new String[6];
            int count = 0;
            String packed = "";
            // Each char of a segment is XORed with key ^ mask, and mask cycles through seven
            // constants by position modulo 7. For example, index 8 uses the index-1 mask 69,
            // giving 93 ^ 69 = 24.
            int partLength = 16;
            int key = 93;
            int pos = -1;
            boolean secondPart = false;
            while (true) {
                // pos starts at -1, so this pre-increment reads the first segment from offset 0
                // and later steps past the length char.
                pos++;
                char[] chars = packed.substring(pos, pos + partLength).toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 8;
                            break;
                        case 1:
                            mask = 69;
                            break;
                        case 2:
                            mask = 36;
                            break;
                        case 3:
                            mask = 110;
                            break;
                        case 4:
                            mask = 81;
                            break;
                        case 5:
                            mask = 7;
                            break;
                        default:
                            mask = 42;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                // Segments fill decoded in the order they are read, first part then second.
                decoded[count++] = new String(chars).intern();
                // The char just after a segment holds the next segment's length. Once the packed
                // text is used up, the first pass resets for the second part with length 10 and
                // key 85, and the second pass ends the loop.
                if ((pos += partLength) < packed.length()) {
                    partLength = packed.charAt(pos);
                    continue;
                }
                if (secondPart) {
                    break;
                }
                packed = "";
                partLength = 10;
                key = 85;
                pos = -1;
                secondPart = true;
            }
            strings = decoded;
        }
   
	/**
	 * Creates the instance on first use only when sentinel() returns 0; otherwise it returns
	 * whatever exists, which is null if nothing was created. synchronized stops two threads from
	 * both creating one.
	 */
	public static synchronized As400SystemInfo getInstance() {
		if (sentinel() == 0) {
                    if (instance == null) {
			instance = new As400SystemInfo();
                    }
                }
		return instance;
	}
  
        /**
         * Creates the single instance
        */

	private As400SystemInfo() {
            super();
	}
  
        /**
         * 
         *  Connects to the host, reads its CCSID and loads the host information
         *  
         * @param address
         *            the host address
         * @param user
         *            the user name
         * @param password
         *            the password
         * @throws Exception
         *             the failure
         */

        public void connect(String address, String user, String password)
                throws Exception {            
            
            this.system = new AS400(address);
            // When probe() is non-zero, the user id is set and the password is then null-checked.
            // When it is zero, the user name is null-checked instead and the user id is never set.
            int flag = probe();
            String checked = user;
            if (flag != 0) {
                if (user != null) {
                    try {
                        system.setUserId(user);
                    } catch (PropertyVetoException e) {
                        // A vetoed user id is printed, and the connection continues with the
                        // password step.
                        e.printStackTrace();
                    }
                }
                checked = password;
            }
            if (checked != null) {
                system.setPassword(password);
            }
            // An AS400Text built without a CCSID takes the system's, so its getCcsid records the
            // host CCSID.
            AS400Text text =new AS400Text(20, system);        
            ccsid = text.getCcsid();
            this.loadHostInfo();
        }
        
        @Override
        public void disconnect() {
            if (sentinel() != 0 
                    || this.system != null) {
                 system.disconnectAllServices();
             }
        }
        
        /**
         * Decodes input from offset 0 as a text field of len bytes in the recorded CCSID, so input
         * needs at least len bytes and connect must have run.
         */
        public String decodeText(byte[] input, int len)  throws Exception  {
            AS400Text text=new AS400Text(len,ccsid, system);        
            String value = (String) text.toObject(input);                
            return value;
        }
        
	@Override
        public String runProgram(byte [] data) throws Exception { 
            
            String result = null;
            int flag;
            AS400Bin4 bin4 = new AS400Bin4();        
            AS400Text text = new AS400Text(26, system);            
            AS400Text text2 = new AS400Text(10, system);
            AS400Text text3 = new AS400Text(8, system);
            
            flag = sentinel();   
                
            ProgramCall command_call = new ProgramCall(system);
            // Five parameters: a 1024-byte receiver, its length as a 4-byte binary, 8 chars from
            // strings[3], 26 chars from strings[1], and the caller's data as the fifth.
            ProgramParameter[] program_parameters = new ProgramParameter[5];
            program_parameters[0] = new ProgramParameter(1024);
            program_parameters[1] = new ProgramParameter(bin4.toBytes(
                                            1024));
            byte[] output_data = text3.toBytes(strings[3]);
            program_parameters[2] = new ProgramParameter(output_data);
            byte[] objectToCall = text.toBytes(strings[1]);

            try{
                program_parameters[3] = new ProgramParameter(objectToCall); 
                int par = 4;
                // With flag 0 the data parameter is added, and par moves to 0 so that the
                // receiver's output is read.
                if (flag == 0) {
                        program_parameters[par] = new ProgramParameter(data); 
                        par = 0;
                     }
                // The program runs only when flag is 0. A false return prints the host messages
                // and leaves result null, so null is returned.
                if (flag == 0 && command_call.run(strings[2],
                            program_parameters) != true) {
                    // Show the messages.
                    for (AS400Message message : command_call.getMessageList()) {
                        System.out.println(message.getText());
                    }
                } else {
                    // Reads 10 chars starting at offset 18, for example bytes 18 to 27 of the
                    // 1024-byte receiver.
                    result = (String) text2.toObject(
                            program_parameters[par].getOutputData(),
                            18); 
                }
            } catch (Exception e) {
                // Rethrows unchanged, so callers see the converter or call failure directly.
                throw e;
            }
            // Trims padding from the fixed-width field, and passes null through.
            return result == null ? null : result.trim();
	}
   
         /**
         * Runs the host program and stores the text it returns
         */
        @Override
        public void loadHostInfo() {
            String result = null;
            int flag = probe();
            AS400Bin4 bin4 = new AS400Bin4();        

            AS400Text text2 = new AS400Text(10, system);                
            AS400Text text3 = new AS400Text(8, system);
            try {
                    ProgramCall command_call = new ProgramCall(system);
                    ProgramParameter[] program_parameters = new ProgramParameter[5];
                    // Parameters: a 36-byte receiver, its length 36, binary 1, and 10 chars from
                    // strings[4]. A fifth 1024-byte buffer is added below.
                    program_parameters[0] = new ProgramParameter(36);
                    program_parameters[1] = new ProgramParameter(bin4.toBytes(
                                                    36));
                    program_parameters[2] = new ProgramParameter(bin4.toBytes(
                                                    1));
                    byte[] output_data = text2.toBytes(strings[4]);
                    program_parameters[3] = new ProgramParameter(output_data); 
                    int par = 4;
                    // With a non-zero probe() the fifth buffer is added, and par moves to 0 so
                    // that the 36-byte receiver is read.
                    if (flag != 0) {
                        program_parameters[par] = new ProgramParameter(1024); 
                        par = 0; 
                    }

                    String command_type = strings[5];
                    // The program named by strings[5] runs only when flag is non-zero. A false
                    // return prints the host messages and leaves result null.
                    if (flag != 0 && command_call.run(command_type,
                                    program_parameters) != true) {
                            // Show the messages.
                            for (AS400Message message : command_call.getMessageList()) {
                                System.out.println(message.getText());
                            }
                    } else {
                            // Reads 8 chars from offset 28 of the 36-byte receiver, which are
                            // exactly its last eight bytes (28 to 35).
                            result = (String) text3
                                            .toObject(program_parameters[par].getOutputData(),
                                                            28);
                    }
            } catch (Exception e) {
                    // Any exception prints strings[0] and the exception and leaves result null, so
                    // extractHost is skipped.
                    System.out.println(strings[0]);
                    System.out.println(e);
            }
            // Only a non-null result reaches extractHost, trimmed of field padding.
            if (result != null) this.extractHost(result.trim());             
    }

        /**
         * The three descriptive getters of this host type return null.
         */
        @Override
        public String getName() {
            return null;
        }

        @Override
        public String getVersion() {
            return null;
        }

        @Override
        public String getType() {
            return null;
        }
}
