package com.dalmelia.zmgm.runtime;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** The client description AppRuntime keeps: a Serializable, as an Intent or Bundle carries it. */
public class ClientInfoTest {

	@Test
	public void serializesWithItsLocation() throws Exception {
		ClientInfo info = new ClientInfo();
		info.version = "1.0";
		info.local.city = "北京";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(info);
		ClientInfo back = (ClientInfo) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("1.0", back.version);
		assertEquals("北京", back.local.city);
	}
}
