/*
 * Turns a raw frame into a typed packet and passes it to handle(). Each handler, written as an
 * anonymous subclass with a concrete type argument, finds its packet class by reflection the first
 * time and reuses that constructor for every later frame.
 */
package com.sellevo.giaterm.net;

import com.sellevo.giaterm.net.packets.Packet;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;

public abstract class PacketHandler<PacketType extends Packet> {

    private Constructor<PacketType> ctor;

    /**
     * The direct superclass must carry a concrete packet type argument. The frame is read from the
     * buffer's backing array up to its limit. Constructor failures become RuntimeExceptions, with
     * the packet's own exception unwrapped.
     */
    final void processRaw(ByteBuffer buffer) {
        if(ctor == null) {
            // This run only the first time, cache reflection for further use.
            Type type = getClass().getGenericSuperclass();
            ParameterizedType paramType = (ParameterizedType) type;
            Class<PacketType> cls = (Class<PacketType>) paramType.getActualTypeArguments()[0];
            try {
                ctor = cls.getDeclaredConstructor(byte[].class, int.class);
            } catch (NoSuchMethodException e) {
                throw new RuntimeException("Packet subclass must have a (byte[], int) constructor.");
            }
        }
        PacketType packet = null;
        try {
            packet = ctor.newInstance( buffer.array(), buffer.limit() );
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
        packet.read();
        handle(packet);
    }

    public abstract void handle(PacketType packet);
}
