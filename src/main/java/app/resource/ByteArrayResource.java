package app.resource;

import util.ListUtils;

import engine.ResourceHandle;

public class ByteArrayResource implements ResourceHandle<byte[]> {
    private final byte[] data;

    public ByteArrayResource(byte[] data) {
        this.data = ListUtils.copyOf(data);
    }

    /**
     * Nothing is released here; the array is left to the garbage collector.
     */
    @Override
    public void recycle() {
    }

    @Override
    public byte[] get() {
        // Returns the stored array itself, so writes by a caller change this resource.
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
