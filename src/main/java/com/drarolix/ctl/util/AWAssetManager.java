/*
 * Loads images from the app's assets, from files or from byte arrays into Bitmaps or ETC1
 * textures, and exposes their sizes and pixel data. A single shared instance and the AssetManager
 * are captured when the class initializes, so an activity must already be available at that point.
 * Every open method logs failures and returns null rather than throwing.
 */
package com.drarolix.ctl.util;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.opengl.ETC1;
import android.opengl.ETC1Util;
import android.opengl.ETC1Util.ETC1Texture;

import java.io.IOException;
import java.io.InputStream;

import proguard.annotation.Keep;

@Keep
public class AWAssetManager {
    /**
     * Read during class initialization; openImage and createBitmapFromData fetch it again if it is
     * null.
     */
    public static AssetManager assets = AWTools.getActivity().getAssets();
    public static AWAssetManager instance = new AWAssetManager();

    /**
     * Sets output alpha to the input red channel and zeroes red, green and blue, so a red value of
     * 200 becomes alpha 200.
     */
    public static final ColorMatrix alphaOnlyMatrix =
            new ColorMatrix(
                    new float[] {
                            0, 0, 0, 0, 0,
                            0, 0, 0, 0, 0,
                            0, 0, 0, 0, 0,
                            1, 0, 0, 0, 0 });

    static {
        new ColorMatrixColorFilter(alphaOnlyMatrix);
    }

    @Keep
    public static AssetManager getAndroidAssetManager()
    {
        return assets;
    }

    @Keep
    public static AWAssetManager getAssetManager()
	{
		return instance;
	}

	@Keep
	public Bitmap openBitmapFromAsset(String filename)
    {
        AWTools.trace(AWTools.AWTRACE_DEBUG, "open image " + filename);

        Bitmap img =  null;
        InputStream is = null;
        try {
            is = assets.open(filename);
            // Returns null if the stream can't be decoded; the stream is closed afterwards on both
            // paths.
            img = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            AWTools.trace(AWTools.AWTRACE_ERROR, "open image " + filename + " failed!");
        }
        try { if (is != null) is.close(); } catch (IOException e) { }

        return img;
    }

    public ETC1Texture openETC1Texture(String filename)
    {
        AWTools.trace(AWTools.AWTRACE_DEBUG, "open etc1 image " + filename);

        ETC1Texture img =  null;
        InputStream is = null;
        try {
            is = AWTools.getInputStream(filename);
            // Reads through AWTools.getInputStream instead of the asset manager, and ETC1Util
            // expects the PKM header in front of the data.
            img = ETC1Util.createTexture(is);
        } catch (Exception e) {
            AWTools.trace(AWTools.AWTRACE_ERROR, "open etc1 image " + filename + " failed!");
        }
        try { if (is != null) is.close(); } catch (IOException e) { }

        return img;
    }

    @Keep
    public Bitmap openBitmapFromFile(String filename)
    {
        AWTools.trace(AWTools.AWTRACE_WARN, "open image " + filename);

        Bitmap img = null;
        try {
            // Gives null for a missing or undecodable file instead of throwing.
            img = BitmapFactory.decodeFile(filename);
        } catch (Exception e) {
            AWTools.trace(AWTools.AWTRACE_ERROR, "open image " + filename + " failed!");
        }

        return img;
    }

    @Keep
    public Bitmap openImage(String filename)
    {

        // Asset paths are relative, so one leading slash is dropped: "/img/a.png" becomes
        // "img/a.png".
        if (filename.charAt(0) == '/')
            filename = filename.substring(1);

        if (assets == null)
            assets = AWTools.getActivity().getAssets();

        Bitmap img =  null;
        InputStream is = null;
        try {
            is = assets.open(filename);
            img = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            AWTools.trace(AWTools.AWTRACE_ERROR, "open image " + filename + " failed!");
        }
        try { if (is != null) is.close(); } catch (IOException e) { }

        return img;
    }

    @Keep
    public Bitmap createBitmapFromData(byte[] buffer, int offset, int length)
    {

        if (assets == null)
            assets = AWTools.getActivity().getAssets();

        Bitmap img =  null;
        AWTools.trace(AWTools.AWTRACE_DEBUG, "create bitmap from data - length=" + length + " actuallength=" + buffer.length);

        // Logs each of the first min(length, 1000) bytes, counting from index 0 rather than from
        // offset.
        for (int i = 0; i < 1000 && i < length; i++) {
            AWTools.trace(AWTools.AWTRACE_DEBUG, "..." + buffer[i]);
        }

        try {
            // Decodes only the length bytes starting at offset.
            img = BitmapFactory.decodeByteArray(buffer, offset, length);
        } catch (Exception e) {
            AWTools.trace(AWTools.AWTRACE_ERROR, "create bitmap from data failed!");
        }

        return img;
    }

    @Keep
    public int getWidth(Bitmap image)
    {
        return image.getWidth();
    }

    public int getWidth(ETC1Texture image)
    {
        return image.getWidth();
    }

    @Keep
    public int getHeight(Bitmap image)
    {
        return image.getHeight();
    }

    public int getHeight(ETC1Texture image)
    {
        return image.getHeight();
    }

    public void getETC1Data(ETC1Texture image, byte[] data)
    {
        AWTools.trace(AWTools.AWTRACE_DEBUG, "getETC1Data");

        java.nio.ByteBuffer buff = image.getData();
        // Copies data.length bytes and moves the buffer's position forward. Size data with
        // getETC1TextureSize; if fewer bytes remain, the call throws BufferUnderflowException.
        buff.get(data);
    }

    public int getETC1TextureSize(ETC1Texture image)
    {
        // ETC1 stores each 4x4 block in 8 bytes, so a 64x64 texture needs 16*16*8 = 2048 bytes.
        return ETC1.getEncodedDataSize(image.getWidth(), image.getHeight());
    }

    @Keep
    public void getPixels(Bitmap img, int[] pixels)
    {
        int width = img.getWidth();
        // The row stride equals the width, so pixels must hold at least width*height ints.
        img.getPixels(pixels, 0, width, 0, 0, width, img.getHeight());
    }

    @Keep
    public void closeImage(Bitmap img)
    {
        // Frees the pixel memory; the Bitmap can't be used after this.
        img.recycle();
    }

}
