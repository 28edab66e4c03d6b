package de.evmevel.skin.components.extra;

import de.evmevel.skin.components.helper.Base64;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** Represents binary data or a binary file embedded directly in a model. */
public final class Binary
{
    private byte[] data;

    /** Returns a base64-encoded string representation of data (can be used to be output to XML and the like). Can return null.*/
    public String getData()
    {return (data==null)?null:Base64.encodeBytes(data);}

    /** Parses data from given base-64 encoded string. */
    public void setData(String data)
    {this.data = Base64.decode(data);}

    /** Returns the internal byte representation. Can return null. */
    public byte[] toByteArray()
    {return data;}

    /** Sets the internal byte representation. Can be null. */
    public void setByteArray(byte[] data)
    {this.data = data;}

    /** Loads bytes from given XFile.
     * @throws IOException if there an IO error occurred (file not found, etc).
     */
    public void loadFromFile(XFile orig)
    throws IOException
    {
        // Files above Integer.MAX_VALUE bytes cannot fit in one array, so they are rejected before
        // allocating.
        long length = orig.getFileSize();
        if(length>Integer.MAX_VALUE)
        {throw new IOException("File "+orig+" is too big! Can't load files over "+2047+" MB.");}
        // Empty files get an empty array without opening a stream, so getData then returns an
        // empty encoding rather than null.
        if(length==0)
        {
            data = new byte[0];
            return;
        }

        data = new byte[(int)length];
        // readFully fails if the file is shorter than the reported size; the stream is not closed
        // when that happens.
        DataInputStream in = new DataInputStream(new FileInputStream(orig.GetFile()));
        in.readFully(data);
        in.close();
    }

    /** Saves/writes bytes to given XFile.
     * @throws IOException if there an IO error occurred (file not found, etc).
     * @throws IllegalStateException if no internal binary data is present to save.
     */
    public void saveToFile(XFile dest)
    throws IOException
    {
        // Null data is refused rather than creating an empty file, so an unset Binary never
        // overwrites the destination.
        if(data==null)
        {throw new IllegalStateException("No bytes avaiable to save.");}
        FileOutputStream out = new FileOutputStream(dest.GetFile());
        out.write(data);
        out.flush();
        out.close();
    }
}
