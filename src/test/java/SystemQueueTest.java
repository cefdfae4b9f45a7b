/*
 * Checks SystemQueue's value decoding, that ElementEPNP's encoding decodes back to the written
 * value, checksum validation and the splitting of combined frames; the queue is built with a null
 * window.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SystemQueueTest {
	SystemQueue queue = new SystemQueue(null, 1);

	@Test
	public void parseDataTypeCteTypyDleDefinice() {
		// 0B4C is 2892, and (2892 - 2732) / 10 = 16.
		assertEquals(16.0, queue.parseDataType("0B4C", "temperature"), 1e-9);
		assertEquals(-1.0, queue.parseDataType("FFFF", "word"), 1e-9);
		assertEquals(65535.0, queue.parseDataType("FFFF", "unsigned word"), 1e-9);
		// 0x80 as a signed byte is -128, and ".1" divides it by 10.
		assertEquals(-12.8, queue.parseDataType("80", "byte.1"), 1e-9);
		assertEquals(-2.0, queue.parseDataType("FFFFFFFE", "long"), 1e-9);
		assertEquals(12.5, queue.parseDataType("41480000", "float"), 1e-9);
		assertEquals(0.0, queue.parseDataType("123", "word"), 1e-9);
	}

	@Test
	public void zapisKodujeHodnotuOpacneKeCteni() {
		String[] typy = { "word.1", "byte", "unsigned long", "temperature", "float" };
		double[] hodnoty = { -1.5, -3, 70000, 21.5, -2.25 };
		for (int i = 0; i < typy.length; i++) {
			DataMem zapis = new DataMem(null, true, "@01*200006," + typy[i]);
			zapis.setDataREAL(0, hodnoty[i]);
			// "@01*200006" is 10 characters, so substring(10) leaves only the encoded value.
			String data = zapis.GetNextElementEPNP().GetEPNP(ElementEPNP.EPNPPART.epnpAll).substring(10);
			assertEquals(typy[i], hodnoty[i], queue.parseDataType(data, typy[i]), 1e-9);
		}
	}

	@Test
	public void kontrolniSoucetAAdresovaniOdpovedi() {
		// The checksum is the sum of the characters before '#', mod 256: "@01*1000050001" sums to
		// 690, and 690 - 512 = 178, which is B2.
		assertEquals(1, queue.validateIncomingData("@01*1000050001#B2"));
		assertEquals(0, queue.validateIncomingData("@01*1000050001#B3"));
		assertEquals(0, queue.validateIncomingData("@01*1000050001"));
		assertEquals("@01*1000050001:@01!100006:@01*1000070002",
				queue.fillInAddressation("@01*1000050001!100006*1000070002"));
		assertEquals("@01*1000050001:*160000:*1B0000:@01*1C0000",
				queue.fillInAddressation("@01*1000050001*160000*1B0000*1C0000"));
	}
}
