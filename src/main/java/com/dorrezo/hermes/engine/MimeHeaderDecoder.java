/*
 * Decodes MIME encoded words of the form =?charset?codec?data?=, with codec B (Base64) or Q
 * (quoted-printable), and reformats address lists with decoded display names. decodeHeader is the
 * entry point: it passes a header starting with =? to decodeEncodedWord. That method decodes the
 * first word and hands the rest to decodeEncodedWords, which decodes each further word through
 * decodeEncodedWord again. Failures are absorbed in decodeHeader, so callers get the trimmed
 * header back instead of an exception.
 */
package com.dorrezo.hermes.engine;

import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

import com.dorrezo.hermes.util.ProviderUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.james.mime4j.codec.QuotedPrintableInputStream;
import org.apache.james.mime4j.codec.Base64InputStream;
import org.apache.james.mime4j.util.CharsetUtil;

public class MimeHeaderDecoder
{
    
    /**
     * Null becomes the empty string. Only a header whose trimmed text starts with =? is decoded,
     * so "Re: =?UTF-8?Q?Hi?=" is returned trimmed but undecoded.
     */
    public static String decodeHeader(String rawHeader)
    {
        String header = rawHeader;
        
        try
        {
            if(rawHeader == null)
            {
                header = "";
            }
            else
            {
                header = rawHeader.trim();
                try
                {
                    if(header.startsWith("=?"))
                    {
                        header = decodeEncodedWord(header);
                    }
                }
                catch (Exception e)	//catch all if any decoding error occurs
                {                   
                }
            }
        }
        catch (Exception e) //just catch all if some other error occurs
        {
            header = rawHeader;
        }
        
        return header;
    }
    
    /**
     * Returns the bare address when name is null or empty, and "name <address>" otherwise. A name
     * containing an RFC 822 special character, such as the comma in "Sales, East", first goes
     * through ProviderUtils.quoteIfNeeded.
     */
    private static String formatAddress(String name, String address)
    {
        String emailAddress = address;
        if (!TextUtils.isEmpty(name))
        {
            if (name.matches(".*[\\(\\)<>@,;:\\\\\".\\[\\]].*"))
            {
               name = ProviderUtils.quoteIfNeeded(name);
               emailAddress = name + " <" + address + ">";
            }
            else
            {
                   emailAddress = name + " <" + address + ">";
            }
        }
        return emailAddress;
    }
    
    /**
     * Tokenizes the list with Rfc822Tokenizer, decodes each display name and joins the formatted
     * entries with ", ". If anything throws, the input is returned as it was.
     */
    public static String formatAddressList(String addressList)
    {
        String addresses = addressList;
        try
        {
            Rfc822Token emailTokens[] = Rfc822Tokenizer.tokenize(addressList);
            StringBuffer addressBuffer = new StringBuffer();
            
            for (int i = 0, count = emailTokens.length; i < count; i++)
            {
                addressBuffer.append(formatAddress(decodeHeader(emailTokens[i].getName()),emailTokens[i].getAddress()));
                if (i != count -1 )
                {
                addressBuffer.append(", ");
                }
            }
            addresses = addressBuffer.toString();
        }
        catch(Exception e)
        {
            
        }
        
        return addresses;
    }
    
    /**
     * Splits the word at three delimiters: the charset runs from after =? to the next ?, the codec
     * to the following ?, and the data to ?=. For example "=?UTF-8?Q?Hello?= world" decodes Hello
     * with charset UTF-8, then appends " world" after passing it through decodeEncodedWords. A
     * missing delimiter or an I/O failure throws EngineException2, and an unknown codec throws
     * DecodingException.
     */
    private static String decodeEncodedWord(String rawHeader) throws EngineException2
    {
        String middle;
        String right;
        
        if (!rawHeader.startsWith("=?"))
        {
            throw new EngineException2();
        }
        
        int charsetStart = 2;
        int charsetEnd = rawHeader.indexOf('?', charsetStart);
        if (charsetEnd == -1)
        {
            throw new EngineException2();
        }
        String charset = CharsetUtil.toJavaCharset(rawHeader.substring(charsetStart, charsetEnd));
        
        int codecStart = charsetEnd + 1;
        int codecEnd = rawHeader.indexOf('?', codecStart);
        if (codecEnd == -1)
        {
            throw new EngineException2();
        }
        String codec = rawHeader.substring(codecStart, codecEnd);
        
        int dataStart = codecEnd + 1;
        int dataEnd = rawHeader.indexOf("?=", dataStart);
        if (dataEnd == -1)
        {
            throw new EngineException2();
        }
        middle = rawHeader.substring(dataStart, dataEnd);
        
        try
        {
            if (middle.length() > 0)
            {
                final int size = middle.length();
                char[] ch = middle.toCharArray();
                byte bvalues[] = new byte[ch.length];
                for (int i = 0; i < size; i++)
                {
                    // Each char is narrowed to its low 8 bits, which keeps the ASCII characters
                    // that the B and Q encodings use.
                    bvalues[i] = (byte)ch[i];
                }
                InputStream bais = new ByteArrayInputStream(bvalues);
                InputStream isr;
                if (codec.equalsIgnoreCase("B"))
                {
                    isr = new Base64InputStream(bais);
                }
                else if (codec.equalsIgnoreCase("Q"))
                {
                    isr = new QuotedPrintableInputStream(bais);
                }
                else
                {
                    throw new DecodingException(
                            "unknown encoding: " + codec);
                }
                // For B and Q, decoded output is never longer than the encoded input, so a buffer
                // sized to all encoded bytes can hold the result.
                int avail = bais.available();
                byte buf[] = new byte[avail];
                int count = isr.read(buf, 0, avail);
                if (count > 0)
                {
                    middle = new String(buf, 0, count, charset);
                }
                else
                {
                    middle = "";
                }
            }
            else
            {
                middle = "";
            }
            
            // decode any further encoded words after this one
            if (dataEnd + 2 < rawHeader.length())
            {
                right = rawHeader.substring(dataEnd + 2); 
                if (shouldSkipDecoding() == false)
                {
                    right = decodeEncodedWords(right);
                }            
            }            
            else
            {
                right = "";
            }
            
            return middle + right;
        } 
        catch (DecodingException e) 
        {
            throw e;
        }
        catch (IOException ioex) 
        {
            throw new EngineException2();
        }
        catch (IllegalArgumentException e) 
        {
            throw new DecodingException(charset);
        }
        
    }
    
    /**
     * Always returns false, so the remainder after the first word is always decoded.
     */
    private static boolean shouldSkipDecoding()
    {
        boolean skipDecoding = false;

        return skipDecoding;
    }
    
    /**
     * Copies text between words unchanged and replaces each complete word with its decoded form. A
     * word that fails with EngineException2 is kept in its encoded form. Scanning stops at the
     * first =? that lacks its closing delimiters.
     */
    private static String decodeEncodedWords(String rawHeader)
    {
       StringBuffer result = new StringBuffer();
       String match;
       int i = 0;
       
       while (true)
       {
           int sPos = rawHeader.indexOf("=?", i);
           if (sPos < 0)
           {
               break;
           }
           result.append(rawHeader.substring(i, sPos));
           int qPos = rawHeader.indexOf('?', sPos + 2);
           if (qPos < 0)
           {
               break;
           }
           int dStart = rawHeader.indexOf('?', qPos + 1);
           if (dStart < 0)
           {
               break;
           }
           int ePos = rawHeader.indexOf("?=", dStart + 1);
           if (ePos < 0)
           {
               break;
           }
           
           match = rawHeader.substring(sPos, ePos + 2);
           
           try
           {
               match = decodeEncodedWord(match);
           }  
           catch (EngineException2 e) 
           {
               
           }       
           
           result.append(match);
           // Resumes after the ?= so the same word is not found again.
           i = ePos + 2;
       } 
       
       // without any decoded word the header is returned unchanged
       if (i != 0)
       {
           if (i < rawHeader.length())
           {
               result.append(rawHeader.substring(i));
           }
           
           return result.toString();
       }
       return rawHeader;
    }
    
}
