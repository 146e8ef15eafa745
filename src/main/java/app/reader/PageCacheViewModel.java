package app.reader;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import app.common.helpers.FileUtils;
import app.common.helpers.Preferences;
import app.model.TextLine;
import app.util.DateFormatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.LinkedList;

/**
 * Reads a text file through a memory map in chunks of up to ten lines, and keeps reading progress
 * in a small cache file of the form "startIndex_position_offset".
 */
public final class PageCacheViewModel extends ViewModel {

    public RandomAccessFile                     file;
    public long                                 fileLength;
    public MappedByteBuffer                     buffer;
    public String                               charsetName;
    public final LinkedList<TextLine>           lines;
    public final MutableLiveData<LinkedList<TextLine>>      linesLiveData;
    public int                                  position;
    public final MutableLiveData<Integer>                   positionLiveData;
    public final MutableLiveData<Long>                      lengthLiveData;
    public String                               cachePath;

    /**
     * Appends (forward) or prepends (backward) up to ten chunks starting at byte offset pos,
     * saving progress after each one, and stops early at either end of the file.
     */
    public final void loadLines(int pos, boolean isForward) {
        int count = 1;

        while(true) {
            TextLine line;
            // Offsets are ints, so an empty file or one longer than Integer.MAX_VALUE bytes yields
            // no chunk.
            if (this.fileLength != 0L && this.fileLength <= Integer.MAX_VALUE) {
                line = new TextLine();
                LinkedList<TextLine> lines = this.lines;
                ByteBuffer buffer = this.buffer;
                String charsetName = this.charsetName;

                try {
                    if (isForward) {
                        if ((long)pos >= this.fileLength) {
                            line = null;
                        } else {
                            // 正序扫描，以换行符分割
                            int offset = pos;
                            // Sized to the whole file, so no chunk can overflow it whatever the
                            // line lengths.
                            byte[] lineBytes = new byte[(int)this.fileLength];
                            StringBuilder builder = new StringBuilder();

                            int breakCount = 0;
                            for(int newLineCount = 1; offset < this.fileLength; ++offset) {
                                byte b = buffer.get(offset);
                                if (b == 10) {
                                    // A chunk ends at the tenth line feed, or at the first line
                                    // feed after 512 bytes have been gathered. The line feed
                                    // itself is not part of the chunk.
                                    if (newLineCount == 10 || breakCount >= 512) {
                                        lineBytes[breakCount] = b;
                                        // In UTF-16 a 10 byte can be half of another character. So
                                        // a line feed ends the chunk only when the byte two
                                        // positions back is a carriage return (13).
                                        if (charsetName == null || !charsetName.toUpperCase().startsWith("UTF-16")) {
                                            break;
                                        }
                                        int lastByteIndex = offset - 2;
                                        if (lastByteIndex >= 0 && buffer.get(lastByteIndex) == 13) {
                                            break;
                                        }
                                    }

                                    // The same rule applies to counting: in UTF-16 only carriage
                                    // return plus line feed pairs count as line breaks.
                                    if (charsetName != null && charsetName.toUpperCase().startsWith("UTF-16")) {
                                        int lastByteIndex = offset - 2;
                                        if (lastByteIndex >= 0 && buffer.get(lastByteIndex) == 13) {
                                            ++newLineCount;
                                        }
                                    } else {
                                        ++newLineCount;
                                    }
                                }

                                lineBytes[breakCount++] = b;
                            }

                            this.file.seek((long)(pos + breakCount));
                            byte[] finalLineBytes = new byte[breakCount];
                            if (breakCount >= 0) {
                                System.arraycopy(lineBytes, 0, finalLineBytes, 0, breakCount);
                            }

                            String lineText = charsetName != null ? new String(finalLineBytes, charsetName) : new String(finalLineBytes);
                            builder.append(lineText);
                            // Example: pos 100 with a cut at the line feed on offset 350 gives 250
                            // bytes and end 350. The next chunk then starts at 351.
                            int newPos = pos + breakCount;
                            // The extra byte covers the second byte of the UTF-16 line feed, so
                            // the next chunk starts two bytes after it.
                            if (charsetName != null && charsetName.toUpperCase().startsWith("UTF-16")) {
                                newPos = pos + breakCount + 1;
                            }


                            line.text = builder.toString();
                            line.start = pos;
                            line.end = newPos;
                            lines.add(line);
                        }
                    } else if (pos <= 0) {
                        line = null;
                    } else {
                        int posEnd = pos;
                        // 最大长度+1
                        int maxLength = pos + 1;
                        byte[] lineBytes = new byte[maxLength];
                        int newLineCount = 1;
                        int size = 0;
                        int lastIndex = 0;

                        // 倒序扫描，以换行符分割
                        int j;
                        for(j = pos; j >= 0; --j) {
                            byte b = buffer.get(j);
                            if (b == 10) {
                                // 因为开始位置即为换行符，避免首次记录
                                if (pos == j) {
                                    continue;
                                }
                                // 满10次换行则直接裁断、或读取到的字节大于一行长度，降低负载
                                if (newLineCount == 10 || size > 512) {
                                    lineBytes[size] = b;
                                    if (charsetName == null || !charsetName.toUpperCase().startsWith("UTF-16")) {
                                        break;
                                    }
                                    int lastByteIndex = j - 2;
                                    // 如果前面的字符为"\r"则结束扫描
                                    if (lastByteIndex >= 0 && buffer.get(lastByteIndex) == 13) {
                                        break;
                                    }
                                }

                                if (charsetName != null && charsetName.toUpperCase().startsWith("UTF-16")) {
                                    int lastByteIndex = j - 2;
                                    if (lastByteIndex >= 0 && buffer.get(lastByteIndex) == 13) {
                                        ++newLineCount;
                                    }
                                } else {
                                    ++newLineCount;
                                }
                            }

                            lineBytes[size] = b;
                            ++size;
                            // Ends as the lowest offset stored, which is 0 only when the scan
                            // reached the start of the file.
                            lastIndex = j;
                        }

                        // UTF-16 时少取一个字节，扫描到文件开头时除外
                        int bufLength = size;
                        if (charsetName != null && charsetName.toUpperCase().startsWith("UTF-16")) {
                            bufLength = size - 1;
                            if (lastIndex == 0) {
                                ++bufLength;
                            }
                        }

                        // 因为扫描的时候是倒序扫描，读取到数据需要倒序取出
                        byte[] finalLineBytes = new byte[bufLength];
                        int index = bufLength; // 设置索引为最大
                        for(int i = 0; i < bufLength; ++i) {
                            --index;
                            finalLineBytes[index] = lineBytes[i];
                        }

                        // Example: pos 1000 with bytes 601..1000 gathered gives bufLength 400 and
                        // start 600, the line feed before the chunk. The next backward chunk
                        // then starts at 599.
                        int newStartPos = pos - bufLength;
                        if (charsetName != null && charsetName.toUpperCase().startsWith("UTF-16")) {
                            newStartPos = pos - bufLength - 1;
                        }

                        // Nothing gathered means the scan ended at the file start.
                        if (bufLength <= 0) {
                            newStartPos = 0;
                        }

                        String lineText;
                        if (charsetName != null) {
                            lineText = new String(finalLineBytes, charsetName);
                        } else {
                            lineText = new String(finalLineBytes);
                        }
                        line.text = lineText;
                        line.start = newStartPos;
                        // One past pos, the last byte shown.
                        line.end = posEnd + 1;
                        lines.addFirst(line);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                line = null;
            }


            if (line == null) {
                return;
            }

            if (isForward) {
                // This skips the line feed that ended the chunk. Past the end of the file, the
                // next pass returns null and the loop stops.
                pos = line.end + 1;
            }
            else {
                pos = line.start - 1;
                // Clamped so a chunk starting at 0 leaves pos at 0, which stops the next backward
                // pass.
                if (pos < 0) pos = 0;
                position = pos;
            }

            // Forward reads store the unchanged field position as startIndex; only backward reads
            // move it. The stored scroll position (second field) is kept as it is.
            saveProgress(position, -1, pos);
            // At most ten chunks per call.
            if (count >= 10) {
                return;
            }

            ++count;
        }
    }

    public PageCacheViewModel(Context context, String path) {
        this.lines = new LinkedList();
        this.linesLiveData = new MutableLiveData();
        this.position = 0;
        this.positionLiveData = new MutableLiveData();
        this.lengthLiveData = new MutableLiveData();

        try {
            // The file is only read. The mapping covers exactly the length at open time.
            this.file = new RandomAccessFile(path, "r");
            this.fileLength = this.file.length();
            this.buffer = this.file.getChannel().map(FileChannel.MapMode.READ_ONLY, 0L, this.fileLength);
            // Each book path gets its own progress file, named after the hash of the path.
            String fileHash = DateFormatter.digest(path);
            String cacheFilePath = Preferences.getCachesDir(context) + "/cache_" + fileHash;
            this.cachePath = cacheFilePath;
            File cacheFile = new File(cacheFilePath);
            String content;
            // A new progress file, or one that could not be created, starts from "0_0_0".
            if (!cacheFile.exists()) {
                boolean newFile = cacheFile.createNewFile();
                if (newFile == true) {
                    content = "0_0_0";
                    writeFile(this.cachePath, content);
                } else {
                    content = "0_0_0";
                }
            } else {
                content = readFile(this.cachePath);
            }

            String[] values = content.split("_");
            if (values.length > 1) {
                try {
                    // The second field, the saved scroll position, becomes the byte offset the
                    // first load starts from. Negative or non-numeric values reset the file to
                    // "0_0_0".
                    this.position = Integer.parseInt(values[1]);
                    if (this.position < 0) {
                        writeFile(this.cachePath, "0_0_0");
                        this.position = 0;
                    }
                } catch (NumberFormatException e) {
                    this.position = 0;
                    e.printStackTrace();
                    writeFile(this.cachePath, "0_0_0");
                }
            }

            this.charsetName = FileUtils.detectFileEncoding(new File(path));
        } catch (IOException e) {
            // If the file could not be opened, fileLength stays 0 and loadLines below adds
            // nothing. A failure after mapping leaves charsetName null, so the platform charset is
            // used.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.loadLines(this.position, true);
        this.positionLiveData.setValue(this.position);
        this.lengthLiveData.setValue(this.fileLength);
        this.linesLiveData.postValue(this.lines);
    }

    @Override
    protected void onCleared() {
        // The reader is gone for good, so the book's file is let go.
        try {
            if (this.file != null) this.file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Line breaks are dropped when joining, and an unreadable file gives "".
     */
    public static String readFile(String filePath) {
        StringBuilder sb = new StringBuilder();

        try {
            FileInputStream fileInputStream = new FileInputStream(filePath);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));

            String line;
            while((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }

            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Replaces the whole file with the content, encoded in the platform default charset.
     */
    public static void writeFile(String filePath, String content) throws IOException {
        File file = new File(filePath);
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes());
        out.close();
    }

    /**
     * saveProgress
     * @param startIndex 起始位置，仅在 position 为 -1 时写入
     * @param position 滑动位置，为 -1 时改为更新起始位置和偏移
     * @param offset 偏移，仅在 position 为 -1 时写入
     */
    public final void saveProgress(int startIndex, int position, int offset) {
        String cachePath = this.cachePath;
        String[] indexAndPositionSplite = readFile(cachePath).split("_");
        int newStartIndex = 0;
        int newPosition = 0;
        int newOffset = 0;

        // 初始化旧的startIndex和startPosition
        try {
            // An empty or malformed file is reset to "0_0_0" on disk. Fields parsed before the bad
            // one keep their parsed values.
            newStartIndex = Integer.parseInt(indexAndPositionSplite[0]);
            newPosition = Integer.parseInt(indexAndPositionSplite[1]);
            newOffset = Integer.parseInt(indexAndPositionSplite[2]);
        } catch (NumberFormatException e) {
            e.printStackTrace();

            try {
                writeFile(this.cachePath, "0_0_0");
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        try {
            // 更新开始索引和偏移
            if (position == -1) {
                // The stored scroll position is kept; the other two fields are replaced.
                newStartIndex = startIndex;
                newOffset = offset;
                writeFile(this.cachePath, newStartIndex + "_" + newPosition + "_" + newOffset);
                String.format("\u66f4\u65b0\u5f00\u59cb\u7d22\u5f15\u548c\u7ed3\u675f\u7d22\u5f15 startIndex=====%d,=====position====%d,offset===%d", startIndex, newPosition, offset);
            } else { // 更新已滑动位置
                // The stored start index and offset are kept.
                newPosition = position;
                writeFile(this.cachePath, newStartIndex + "_" + newPosition + "_" + newOffset);
                String.format("\u66f4\u65b0\u6ed1\u52a8\u4f4d\u7f6e\u7d22\u5f15 index=====%d,=====currentPosition====%d,oldOffset===%d", newStartIndex, position, newOffset);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
