/*
 * Builds license header blocks from text resources and puts them at the top of Java, JSP and JS
 * sources. Each file is rewritten through a sibling ".tmp" file, which then replaces the original.
 * Both create methods must run before any add method, because the add methods write whatever the
 * four static strings hold at call time. Each add method decides by its own rule which leading
 * lines to drop, keep or replace, copies the rest line by line with Util's line ending, and moves
 * the temporary file over the source.
 */
package valdator.tools.addLicenseHeader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

final class Comments {
	/**
	 * Header blocks: the Java forms serve both .java and .js files, the JSP forms serve .jsp
	 * files; each is assigned only by its create method.
	 */
	static String javaFullGPLComment;
	static String jspFullGPLComment;
	static String javaFullClosedComment;
	static String jspFullClosedComment;
	
	enum CommentType {
		CLOSED, OPEN
	} 
	
	private Comments() {
		// intentionally empty
	}

	static void createClosedComments() throws IOException {
		StringBuilder sb_javaFullComment = new StringBuilder(Util.javaStartComment);
		sb_javaFullComment.append(Util.lineEnding);
		StringBuilder sb_jspFullComment = new StringBuilder(Util.jspStartComment);
		sb_jspFullComment.append(Util.lineEnding);
		
		// create full closed comment
		try (BufferedReader reader = new BufferedReader(new FileReader(Util.path + "pro.txt"))) {
			String line = null;
			while((line = reader.readLine()) != null) {
				sb_javaFullComment.append(Util.javaMiddleComment);
				sb_javaFullComment.append(" ");
				sb_javaFullComment.append(line);
				sb_javaFullComment.append(Util.lineEnding);	
				sb_jspFullComment.append(" ");
				sb_jspFullComment.append(line);
				sb_jspFullComment.append(Util.lineEnding);
			}
		} catch (IOException e) {
			throw e;
		}
		
		sb_javaFullComment.append(Util.javaEndComment);
		sb_javaFullComment.append(Util.lineEnding);
		sb_jspFullComment.append(Util.jspEndComment);
		sb_jspFullComment.append(Util.lineEnding);
		
		javaFullClosedComment = sb_javaFullComment.toString();
		jspFullClosedComment = sb_jspFullComment.toString();
	}
	
	/**
	 * Same construction as createClosedComments, but the source is GPL.txt and the results go into
	 * the two GPL fields.
	 */
	static void createGPLComments() throws IOException {
		StringBuilder sb_javaFullComment = new StringBuilder(Util.javaStartComment);
		sb_javaFullComment.append(Util.lineEnding);
		StringBuilder sb_jspFullComment = new StringBuilder(Util.jspStartComment);
		sb_jspFullComment.append(Util.lineEnding);
		
		// create full GPL comment
		try (BufferedReader reader = new BufferedReader(new FileReader(Util.path + "GPL.txt"))) {
			String line = null;
			while((line = reader.readLine()) != null) {
				sb_javaFullComment.append(Util.javaMiddleComment);
				sb_javaFullComment.append(" ");
				sb_javaFullComment.append(line);
				sb_javaFullComment.append(Util.lineEnding);	
				sb_jspFullComment.append(" ");
				sb_jspFullComment.append(line);
				sb_jspFullComment.append(Util.lineEnding);
			}
		} catch (IOException e) {
			throw e;
		}
		
		sb_javaFullComment.append(Util.javaEndComment);
		sb_javaFullComment.append(Util.lineEnding);
		sb_jspFullComment.append(Util.jspEndComment);
		sb_jspFullComment.append(Util.lineEnding);
		
		javaFullGPLComment = sb_javaFullComment.toString();
		jspFullGPLComment = sb_jspFullComment.toString();
	}

	static void addJspComment(String javaFile, CommentType type) throws IOException {
		// If the path has no separator, lastIndexOf returns -1, so path becomes "" and name is the
		// whole string.
		String path = javaFile.substring(0, javaFile.lastIndexOf(File.separator)+1);
		String name = javaFile.substring(javaFile.lastIndexOf(File.separator)+1);
		// create temp file
		File f = new File(path + name + ".tmp");
		try (Writer output = new BufferedWriter(new FileWriter(f))) {
			// Any type other than OPEN gets the closed header.
			switch (type) {
				case OPEN:
					output.write(jspFullGPLComment);
					break;
				default:
					output.write(jspFullClosedComment);
					break;
			}
			// write to temp file
			try (BufferedReader reader = new BufferedReader(new FileReader(path + name))) {
				String line = null;
				boolean startWriting = false;
				List<String> skipped = new ArrayList<>();
				// Lines before the first one containing "<%@" or "<!doctype" (case-insensitive)
				// are held back and dropped. If no such line exists, all of them are written after
				// the header, so the content survives.
				while((line = reader.readLine()) != null) {
					if(startWriting) {
						Util.writeToFile(output, line);
					} else if (line.toLowerCase().contains("<%@") || line.toLowerCase().contains("<!doctype")) {
						startWriting = true;
						Util.writeToFile(output, line);
					} else {
						skipped.add(line);
					}
				}
				if (!startWriting) {
					for (String skippedLine : skipped) {
						Util.writeToFile(output, skippedLine);
					}
				}
			} catch (IOException e) {
				throw new IOException(e);
			}			
		} catch (IOException e) {
			throw new IOException(e);
		}
		// REPLACE_EXISTING overwrites the source. If an exception occurs earlier, the .tmp file is
		// left beside it.
		Files.move(f.toPath(), new File(path + name).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
	
	static void addJavaComment(String javaFile, CommentType type) throws IOException {
		String path = javaFile.substring(0, javaFile.lastIndexOf(File.separator)+1);
		String name = javaFile.substring(javaFile.lastIndexOf(File.separator)+1);
		// create temp file
		File f = new File(path + name + ".tmp");
		try (Writer output = new BufferedWriter(new FileWriter(f))) {
			switch (type) {
				case OPEN:
					output.write(javaFullGPLComment);
					break;
				default:
					output.write(javaFullClosedComment);
					break;
			}
			// write to temp file
			try (BufferedReader reader = new BufferedReader(new FileReader(path + name))) {
				String line = null;
				boolean startWriting = false;
				// Drops every line before the first one whose lowercase text contains package,
				// import, class or interface as a substring, which strips an earlier header. If no
				// line matches, the file ends up holding only the header.
				while((line = reader.readLine()) != null) {
					if(startWriting) {
						Util.writeToFile(output, line);
					} else if(line.toLowerCase().contains("package")
							|| line.toLowerCase().contains("import")
							|| line.toLowerCase().contains("class")
							|| line.toLowerCase().contains("interface")) {
						startWriting = true;
						Util.writeToFile(output, line);
					}
				}
			} catch (IOException e) {
				throw new IOException(e);
			}			
		} catch (IOException e) {
			throw new IOException(e);
		}
		Files.move(f.toPath(), new File(path + name).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
	
	static void addJsComment(String javaFile, CommentType type) throws IOException {
		// Starts with the closed header and switches to GPL only for OPEN. JS files use the
		// Java-style block.
		String comment = javaFullClosedComment;
		
		// comment to add
		switch (type) {
			case OPEN:
				comment = javaFullGPLComment;
				break;
			default:
				break;
		}
		
		String path = javaFile.substring(0, javaFile.lastIndexOf(File.separator)+1);
		String name = javaFile.substring(javaFile.lastIndexOf(File.separator)+1);
		// create temp file
		File f = new File(path + name + ".tmp");
		try (Writer output = new BufferedWriter(new FileWriter(f))) {
			
			// write to temp file
			try (BufferedReader reader = new BufferedReader(new FileReader(path + name))) {
				String line = null;
				boolean startWriting = false;
				while((line = reader.readLine()) != null) {
					if(startWriting) {
						Util.writeToFile(output, line);
					} else if(line.toLowerCase().contains("/*") || line.trim().isEmpty()) { //js file has already a comment or line is blank
						// When a line closes a comment and does not mention valdator, the header
						// goes directly above it.
						if (line.toLowerCase().contains("*/") && !line.toLowerCase().contains("valdator")) {
							output.write(comment);
							Util.writeToFile(output, line);
							startWriting = true;
						} else if (line.toLowerCase().contains("/*") && !startWriting) {
							StringBuilder tmp = new StringBuilder(line);
							tmp.append(Util.lineEnding);
							// Buffers the opening block comment until it closes. A block
							// mentioning sencha is kept and the file gets no header. A block
							// mentioning valdator is discarded through its closing line and replaced
							// by the header. Any other block is kept after the header.
							while((line = reader.readLine()) != null) {
								tmp.append(line);
								tmp.append(Util.lineEnding);
								// Reached only after the valdator branch sets startWriting: the
								// line after the discarded block is written and the buffering loop
								// ends.
								if(startWriting) {
									Util.writeToFile(output, line);
									break;
								} else if (line.toLowerCase().contains("sencha")) {
									output.write(tmp.toString());
									startWriting = true;
									break;
								} else if (line.toLowerCase().contains("valdator")) {
									// Skips the rest of the old block; its closing line is not
									// written, and the header takes its place.
									while((line = reader.readLine()) != null) {
										if (line.toLowerCase().contains("*/")) {
											output.write(comment);
											startWriting = true;
											break;
										}
									}
									// Returns to the buffering loop instead of reading an outer
									// line, so the next line goes through the startWriting branch
									// above.
									continue;
								} else if (line.toLowerCase().contains("*/")) {
									output.write(comment);
									output.write(tmp.toString());
									startWriting = true;
									break;
								}
							}
						}
					} else {
						output.write(comment);
						startWriting = true;
						Util.writeToFile(output, line);
					}
				}
			} catch (IOException e) {
				throw new IOException(e);
			}			
		} catch (IOException e) {
			throw new IOException(e);
		}
		Files.move(f.toPath(), new File(path + name).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
