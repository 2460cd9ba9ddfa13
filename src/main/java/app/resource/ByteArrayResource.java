/*
 * Wraps a byte array as a Glide Resource whose size is the array length.
 */
package app.resource;

import java.util.Arrays;

import com.bumptech.glide.load.engine.Resource;

public class ByteArrayResource implements Resource<byte[]> {
    private final byte[] data;

    public ByteArrayResource(byte[] data) {
        // Copies the input so later changes to the caller's array do not show here; a null array
        // throws NullPointerException.
        this.data = Arrays.copyOf(data, data.length);
    }

    @Override
    public void recycle() {
    }

    @Override
    public byte[] get() {
        // Returns the internal array itself, not a copy.
        return this.data;
    }

    @Override
    public int getSize() {
        return this.data.length;
    }

    @Override
    public Class<byte[]> getResourceClass() {
        return byte[].class;
    }
}
