/*
 * Patches a text otau file in which every line without '/' is a data line ending in a hex word
 * after its last space. It writes three Bluetooth address words and one crystal trim word, then
 * recomputes two 16-bit checksums stored in the file. The block count, the offsets derived from it
 * and the CRC remainder all live in static fields, so every call shares them.
 * mergeBdAddrAndCrystalTrim must finish the CS key block CRC before starting the control header
 * CRC, because the header range includes the line where the CS key block CRC is written.
 */
package com.lge.uhealth.bluetooth.ble.otau;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/* Sets the bluetooth address & crystal trim value in an otau file
 * and recalculates the affected header CRCs.
 */
public class BTOTAUMergeAddressTrim {
    /**
     * Header data lines total NumBlocks*4 + HEADER_LEN. With 3 blocks that is 15, which is also
     * the data-line index where the CS key block begins.
     */
    public static final short HEADER_LEN = 3;
    public static final short NUM_BLOCKS_POSITION = 1;
    /**
     * Number of data lines, starting at CsBlkOffset, that feed the CS key block CRC, at two bytes
     * per line.
     */
    private static final int SIZE_OF_CSKEY_BLOCK = 64;
    private static final int CSKEY_BLOCK_CRC_POS = 6;
    
    /**
     * Both are zero, so a reset starts the remainder at 0 and crcRead returns the remainder
     * unchanged.
     */
    public static final short FINAL_XOR_VALUE = 0;
    public static final short INITIAL_REMAINDER = 0;
    
    /**
     * Set when mergeBdAddrAndCrystalTrim reads the block count and read by the CRC helpers, so
     * those helpers reflect the most recently merged file.
     */
    private static int CsBlkOffset=0;
    private static int NumBlocks = 0; 
    
    /* Reverses the order of the lowest nBits bits */
    static short reflect(byte dataToReflect, byte nBits) {
        // Bits are read from the low end of dataToReflect and written from bit nBits-1 downward.
        // With nBits 8, 0x01 becomes 0x80 and 0x03 becomes 0xC0.
        short reflection = 0x00;
        short reflectedBit = (short)(1 << (nBits - 1) & 0xFF & 65535);
        
        for(byte bit = 0; bit < nBits; ++bit) {
            if((short)(dataToReflect & 0x01)== 0x01) {
                reflection |= reflectedBit;
            }
            // A negative byte sign-extends when shifted, but only bits 0 to nBits-1 are ever
            // tested, so with nBits up to 8 the result is unaffected.
            dataToReflect >>>= 1;
            reflectedBit >>>= 1;
        }        
        return reflection;
    }

    /**
     * Running remainder shared by crcReset, crcAddByte and crcRead; one checksum is one reset, a
     * run of adds, then one read.
     */
    private static short crc_remainder;
    private static final int []  crc_table = {
        0x0000, 0x8005, 0x800F, 0x000A, 0x801B, 0x001E, 0x0014, 0x8011, 
        0x8033, 0x0036, 0x003C, 0x8039, 0x0028, 0x802D, 0x8027, 0x0022, 
        0x8063, 0x0066, 0x006C, 0x8069, 0x0078, 0x807D, 0x8077, 0x0072, 
        0x0050, 0x8055, 0x805F, 0x005A, 0x804B, 0x004E, 0x0044, 0x8041, 
        0x80C3, 0x00C6, 0x00CC, 0x80C9, 0x00D8, 0x80DD, 0x80D7, 0x00D2, 
        0x00F0, 0x80F5, 0x80FF, 0x00FA, 0x80EB, 0x00EE, 0x00E4, 0x80E1, 
        0x00A0, 0x80A5, 0x80AF, 0x00AA, 0x80BB, 0x00BE, 0x00B4, 0x80B1, 
        0x8093, 0x0096, 0x009C, 0x8099, 0x0088, 0x808D, 0x8087, 0x0082, 
        0x8183, 0x0186, 0x018C, 0x8189, 0x0198, 0x819D, 0x8197, 0x0192, 
        0x01B0, 0x81B5, 0x81BF, 0x01BA, 0x81AB, 0x01AE, 0x01A4, 0x81A1, 
        0x01E0, 0x81E5, 0x81EF, 0x01EA, 0x81FB, 0x01FE, 0x01F4, 0x81F1, 
        0x81D3, 0x01D6, 0x01DC, 0x81D9, 0x01C8, 0x81CD, 0x81C7, 0x01C2, 
        0x0140, 0x8145, 0x814F, 0x014A, 0x815B, 0x015E, 0x0154, 0x8151, 
        0x8173, 0x0176, 0x017C, 0x8179, 0x0168, 0x816D, 0x8167, 0x0162, 
        0x8123, 0x0126, 0x012C, 0x8129, 0x0138, 0x813D, 0x8137, 0x0132, 
        0x0110, 0x8115, 0x811F, 0x011A, 0x810B, 0x010E, 0x0104, 0x8101, 
        0x8303, 0x0306, 0x030C, 0x8309, 0x0318, 0x831D, 0x8317, 0x0312, 
        0x0330, 0x8335, 0x833F, 0x033A, 0x832B, 0x032E, 0x0324, 0x8321, 
        0x0360, 0x8365, 0x836F, 0x036A, 0x837B, 0x037E, 0x0374, 0x8371, 
        0x8353, 0x0356, 0x035C, 0x8359, 0x0348, 0x834D, 0x8347, 0x0342, 
        0x03C0, 0x83C5, 0x83CF, 0x03CA, 0x83DB, 0x03DE, 0x03D4, 0x83D1, 
        0x83F3, 0x03F6, 0x03FC, 0x83F9, 0x03E8, 0x83ED, 0x83E7, 0x03E2, 
        0x83A3, 0x03A6, 0x03AC, 0x83A9, 0x03B8, 0x83BD, 0x83B7, 0x03B2, 
        0x0390, 0x8395, 0x839F, 0x039A, 0x838B, 0x038E, 0x0384, 0x8381, 
        0x0280, 0x8285, 0x828F, 0x028A, 0x829B, 0x029E, 0x0294, 0x8291, 
        0x82B3, 0x02B6, 0x02BC, 0x82B9, 0x02A8, 0x82AD, 0x82A7, 0x02A2, 
        0x82E3, 0x02E6, 0x02EC, 0x82E9, 0x02F8, 0x82FD, 0x82F7, 0x02F2, 
        0x02D0, 0x82D5, 0x82DF, 0x02DA, 0x82CB, 0x02CE, 0x02C4, 0x82C1, 
        0x8243, 0x0246, 0x024C, 0x8249, 0x0258, 0x825D, 0x8257, 0x0252, 
        0x0270, 0x8275, 0x827F, 0x027A, 0x826B, 0x026E, 0x0264, 0x8261, 
        0x0220, 0x8225, 0x822F, 0x022A, 0x823B, 0x023E, 0x0234, 0x8231, 
        0x8213, 0x0216, 0x021C, 0x8219, 0x0208, 0x820D, 0x8207, 0x0202
    };
    
    static void crcReset() {
        crc_remainder = INITIAL_REMAINDER;
    }
    
    /**
     * Each input byte is bit-reversed and XORed with the remainder's high byte to pick a table
     * entry. That entry is XORed with the remainder shifted left one byte. From a reset remainder,
     * adding 0x80 reflects to 0x01 and leaves crc_table[1] as the remainder.
     */
    static void crcAddByte(byte one) {
        short byte1 = (short)(reflect(one , (byte)8 ) & 0xFF);
        
        // The mask recovers the unsigned high byte even when the short remainder is negative and
        // sign-extends.
        short byte2 = (short)((crc_remainder >>> 8) & 0xFF);
        short data = (short)((byte1 ^ byte2) & 0xFF);        
        // The short cast drops the old high byte, so the remainder stays 16 bits.
        crc_remainder = (short)(((crc_table[data] ^ (short)(crc_remainder << 8))));       
    }
    
    static short crcRead() {
        return (short)((crc_remainder ^FINAL_XOR_VALUE)  &  65535);
    }    
    
    /**
     * The array is sized by File.length(), which is 0 for a missing file, so a missing file yields
     * an empty array. A read exception is printed and the array is returned as it stands.
     */
    public static byte[] readFile(String file){
    	File newFile = new File(file);
    	int size = (int)newFile.length();
        byte[] bytes = new byte[size];
        try{
        BufferedInputStream buf = new BufferedInputStream(new FileInputStream(newFile));
        buf.read(bytes, 0, bytes.length);
        buf.close();
         } catch (FileNotFoundException e) {
        	 e.printStackTrace();
         } 
         catch (IOException e) {
        	 e.printStackTrace();
         }
    	return bytes;
    }
    
	public static byte[] mergeBdAddrAndCrystalTrim(byte[] bytes,String bdaddr,int xtalfreqtrim) throws UnsupportedEncodingException{
		String content=new String(bytes,"ASCII");
		int BdAddrLineOffset = (NumBlocks*4)+(0x03)+1;
        // Lines must end in CRLF to be separated. split drops trailing empty strings and the
        // rebuild appends CRLF after every line, so the output ends with a single CRLF.
        String[] lines = content.split("\\r\\n"); 
        int ii = 0;
		int linecount=0;
        boolean isHandled=false;
        int i=0;
    	for(i=0;i<lines.length;i++){    		
            // Lines containing '/' pass through unchanged and do not advance linecount.
            if(lines[i].indexOf("/")<0){
                // the second data line holds the number of blocks
                if(linecount==1){
                    Log.v("i,lines.length,:", i+","+lines.length+",");
                    int idx = lines[i].lastIndexOf(' ');
                    if(idx>=0){
                        Log.v("i,lines.length,:", i+","+lines.length+",");
                        String subString=lines[i].substring(idx+1, idx+3);
                        NumBlocks=Integer.parseInt(subString, 16);
                        BdAddrLineOffset=(NumBlocks*4)+HEADER_LEN+1;
                        CsBlkOffset=(NumBlocks*4)+HEADER_LEN;
                        isHandled=true;
                        Log.v("i,lines.length,,subString:", i+","+lines.length+","+subString+","+NumBlocks+","+BdAddrLineOffset+","+CsBlkOffset);
                    }
                }
                if(!isHandled){
            		linecount++;
            	} else{	
            	// Three data lines from BdAddrLineOffset each take four characters from the end of
            	// bdaddr, least significant first. For bdaddr AAAABBBBCCCC they become CCCC, BBBB
            	// and AAAA, so bdaddr needs at least 12 characters.
            	if ((linecount>=BdAddrLineOffset) && (linecount<=(BdAddrLineOffset+2))) {
            		int idx = lines[i].lastIndexOf(' ');
            		String index_value=lines[i].substring(0, idx);
            		String newAddress=bdaddr.substring(bdaddr.length()-(ii*4)-4,bdaddr.length()-(ii*4));
            		lines[i]=index_value+" "+newAddress;
            		ii++;
                } else if(linecount==(BdAddrLineOffset+3)){
                		int idx = lines[i].lastIndexOf(' ');
                		String index_value=lines[i].substring(0, idx);
                		String newtrim=String.format("%04x",xtalfreqtrim);
                		lines[i]=index_value+" "+newtrim;
                		Log.v("i,lines.length,,lines[i]:", i+","+lines.length+","+lines[i]+","+NumBlocks+","+BdAddrLineOffset+","+CsBlkOffset+","+idx+","+newtrim);
                		}
                	linecount++;
            		}    		
            } 
    }
    	 // The patched lines fall inside the CS key block range (16 to 19 within 15 to 78 for 3
    	 // blocks), so the CS key block CRC must be computed after patching.
    	 short CsBlockCrc=CalculateCsBlkHdCrc(lines);
         UpdateCsBlockCrc(lines,CsBlockCrc);
         
         short ControlHdrCrc=CalculateControlHdCrc(lines);
         UpdateControlHdrCrc(lines,ControlHdrCrc);
         
        StringBuffer sbf=new StringBuffer("");
		for(int x=0;x<lines.length;x++){
			sbf.append(lines[x]).append("\r\n");
		}
		// getBytes() encodes with the platform default charset.
		return sbf.toString().getBytes();    	
	}	
    /**
     * Feeds the last word of data lines CsBlkOffset to CsBlkOffset+63 into the CRC, low byte
     * first. Lines without a space add nothing but still count, and a shorter file yields a CRC
     * over the lines present.
     */
    private static short CalculateCsBlkHdCrc(String[] lines) {
        int linecount=0;
        crcReset();
        for (int i = 0; i < lines.length; i++) {
            if(lines[i].indexOf("/")<0){
			if (linecount >= CsBlkOffset) {
				if (linecount < (CsBlkOffset+ SIZE_OF_CSKEY_BLOCK)) {
					int idx=lines[i].lastIndexOf(' ');
                    if(idx>=0){
                        int value=Integer.parseInt(lines[i].substring(idx+1), 16);
            			crcAddByte((byte) (value &0xFF));
            			crcAddByte((byte) (value >>>8));
                        
                    }
                    linecount++;
				} else{
					break;
				}
			}else
				linecount++;
       }
        }    
        return crcRead();
    }   

    /**
     * Replaces the last word of the data line at CSKEY_BLOCK_CRC_POS; with fewer data lines than
     * that, nothing changes.
     */
    static void UpdateCsBlockCrc(String[] lines,short CsBlockCrc) { 
        int i=0;
        int linecount=0;
    	for(i = 0; i < lines.length; i++)
    	{ 
            int idx=lines[i].indexOf("/");
            if(idx<0){
            if(linecount == CSKEY_BLOCK_CRC_POS)
    		{              
                idx=lines[i].lastIndexOf(' ');
                String index_value=lines[i].substring(0, idx);
                String new_crc_value=String.format("%04x",CsBlockCrc);
                lines[i]=index_value+" "+new_crc_value;
    			break;
    		}else
    		{
    			linecount++;
    		}
        }
        }
        
    }
    private static short CalculateControlHdCrc(String[] lines) {
        int HeadersLen=(NumBlocks*4)+HEADER_LEN;
        int linecount=0;
        crcReset();
        for (int i = 0; i < lines.length; i++) {
            int idx=lines[i].indexOf("/");
            if(idx<0){
            if ((linecount) < HeadersLen) {                
                if(linecount>0){
                        idx=lines[i].lastIndexOf(' ');
                        int value=Integer.parseInt(lines[i].substring(idx+1), 16);
                        crcAddByte((byte) (value &0xFF));
            			crcAddByte((byte) (value >>8));
                    }
            			linecount++;
            }else{
            			break;
            		}           
       }
    }    
        return crcRead();
    }   
    
    private static void UpdateControlHdrCrc(String[] lines,short ControlHdrCrc) {      
        int linecount=0;
        for (int i = 0; i < lines.length; i++) {
            int idx=lines[i].indexOf("/");
            if(idx<0){
                linecount = i;
                break;
            }
        }
            int idx=lines[linecount].lastIndexOf(' ');
                String index_value=lines[linecount].substring(0, idx);
                String new_crc_value=String.format("%04x",ControlHdrCrc);
                lines[linecount]=index_value+" "+new_crc_value;      
        
    }
}
