/*
 * Exercises FileUtils on a JUnit temporary folder: timestamped temp directories, directory checks,
 * size formatting, relative symlinks, copying and deletion. The second test chains its steps: the
 * link made first is later read, copied around and must survive the deleteDir call at the end.
 */
package com.evtario.common.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void tempDirsAndChecks() throws Exception
	{
		long before = System.currentTimeMillis();
		File dir = FileUtils.createTempDir(tmp.getRoot(), "temp", false);
		assertTrue(dir.isDirectory());
		// The timestamp read back from the directory must lie between the clock readings taken
		// around its creation.
		long stamp = FileUtils.getTempDirTStamp(dir).getTimeInMillis();
		assertTrue(stamp >= before && stamp <= System.currentTimeMillis());
		Set<File> made = new HashSet<>(Arrays.asList(dir));
		// Twenty more calls in the same parent, some likely in the same millisecond, must each
		// return a directory not handed out before.
		for (int i = 0; i < 20; i++)
			assertTrue("a temp dir was handed out twice", made.add(FileUtils.createTempDir(tmp.getRoot(), "temp", false)));

		FileUtils.checkDir(dir, true, true);
		try {
			FileUtils.checkDir(tmp.newFile("plain"), false, false);
			fail("a file passed as a directory");
		} catch (IOException expected) {
		}

		// 1536 / 1024 gives "1.5 KB". 1048576 is exactly 1024 KB and is still shown in KB, while
		// 2097152 reaches "2.0 MB".
		assertEquals("1.5 KB", FileUtils.getFormattedContentSize(1536));
		assertEquals("1024.0 KB", FileUtils.getFormattedContentSize(1048576));
		assertEquals("2.0 MB", FileUtils.getFormattedContentSize(2097152));
		assertEquals(Long.valueOf(2), FileUtils.bToKb(2048));
	}

	@Test
	public void copyLinkReadAndDelete() throws Exception
	{
		File src = tmp.newFolder("b x");
		FileUtils.writeFile("payload".getBytes(), new File(src, "f"));
		new File(src, "sub").mkdir();

		File link = new File(tmp.getRoot(), "c x/link");
		// From "c x/link" the target "b x/f" is one level up and then down, so the result is "../b
		// x/f", with the space left as it is.
		assertEquals("../b x/f", FileUtils.calcRelative(new File(src, "f"), link));
		FileUtils.createSymLink(new File(src, "f"), link, true);
		assertEquals("payload", new String(FileUtils.readFile(link)));
		try {
			// With the flag false, linking again over an existing link must raise IOException
			// rather than pass silently.
			FileUtils.createSymLink(new File(src, "f"), link, false);
			fail("ln over an existing link was reported as done");
		} catch (IOException expected) {
		}

		File copy = tmp.newFolder("copy");
		FileUtils.copyDir(src, copy);
		assertEquals("payload", new String(FileUtils.readFile(new File(copy, "f"))));
		// Only the file is expected in the copy. The empty "sub" folder is not carried over.
		assertFalse(new File(copy, "sub").exists());

		// deleteDirFiles empties the directory but keeps it, and returns false when given a plain
		// file.
		assertTrue(FileUtils.deleteDirFiles(src));
		assertTrue(src.isDirectory());
		assertEquals(0, src.list().length);
		assertFalse(FileUtils.deleteDirFiles(new File(copy, "f")));
		// The link points into "c x", which holds the earlier symlink. deleteDir must remove the
		// link itself and not follow it, so that symlink must still exist afterwards.
		Files.createSymbolicLink(new File(copy, "dirlink").toPath(), link.getParentFile().toPath());
		assertTrue(FileUtils.deleteDir(copy));
		assertFalse(copy.exists());
		assertTrue("deleteDir followed a link out of its tree", Files.isSymbolicLink(link.toPath()));
	}
}
