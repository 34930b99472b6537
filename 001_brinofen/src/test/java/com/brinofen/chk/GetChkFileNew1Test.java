/*
 * Checks that BCOMGetChkFileNew1 and SDBGetChkFileNew1 each write the JNL value of every GRP_n
 * group in the body as one line of the file named by FilePath, and return 0. Also checks that each
 * throws HiException when FilePath is absent. One helper runs either class through a method
 * reference, so both face the same body and the same assertions.
 */
package com.brinofen.chk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiETFFactory;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GetChkFileNew1Test {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * GRP_NUM is 2 with groups GRP_1 and GRP_2, so exactly two lines are expected, in group order.
	 * Each keeps its trailing '|'.
	 */
	private HiMessageContext rows() throws HiException {
		HiMessage msg = new HiMessage();
		msg.setBody(HiETFFactory.createETF("<ROOT><GRP_NUM>2</GRP_NUM><GRP_1><JNL>a|1|</JNL></GRP_1>"
				+ "<GRP_2><JNL>b|2|</JNL></GRP_2></ROOT>"));
		return new HiMessageContext(msg);
	}

	/**
	 * Lets new X()::execute be passed for either class, which have no common type here.
	 */
	private interface Action {
		int execute(HiATLParam args, HiMessageContext ctx) throws Exception;
	}

	private void assertWritesRows(String fileName, Action action) throws Exception {
		// The file is not created beforehand, so the action itself must create it.
		File file = new File(tmp.getRoot(), fileName);
		HiATLParam args = new HiATLParam();
		args.put("FilePath", file.getPath());
		assertEquals(0, action.execute(args, rows()));
		// readAllLines strips line breaks, so the values must be written exactly, one per line,
		// GRP_1 first.
		assertEquals(Arrays.asList("a|1|", "b|2|"), Files.readAllLines(file.toPath()));
	}

	@Test
	public void bcomWritesTheRows() throws Exception {
		assertWritesRows("bcom.txt", new BCOMGetChkFileNew1()::execute);
	}

	@Test
	public void sdbWritesTheRows() throws Exception {
		assertWritesRows("sdb.txt", new SDBGetChkFileNew1()::execute);
	}

	@Test
	public void missingFilePathThrows() {
		// An empty HiATLParam has no FilePath entry, which must throw before any write.
		assertThrows(HiException.class, () -> new BCOMGetChkFileNew1().execute(new HiATLParam(), rows()));
		assertThrows(HiException.class, () -> new SDBGetChkFileNew1().execute(new HiATLParam(), rows()));
	}
}
