/*
 * Copies an input stream into an output stream in chunks after skipping a prefix, and closes both
 * streams. The long result lets a caller resume an upload from where the copy stopped.
 */
package shz;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;
import java.util.function.LongConsumer;

/**
 * 流工具
 */
public final class IOHelp {
    private IOHelp() {
    }

    /**
     * 跳过输入流的前offset个字节,将其后的数据分块写入输出流,结束后关闭两个流
     *
     * @param length   读取长度,为0时读取全部
     * @param progress 每写入一块后接收已到达的位置,可为null
     * @param stop     每块写入前询问是否停止,可为null
     * @return 全部写入返回0;中途写入失败或停止返回已到达的位置,以便续传;未写入任何数据(如输入不足offset)返回-1
     */
    public static long read(InputStream is, long offset, long length, OutputStream os, int bufferSize,
                            LongConsumer progress, BooleanSupplier stop) {
        // Positions count from the start of the input, so a copy that stops after offset 4 and 3
        // written bytes reports 7.
        long position = offset;
        try (InputStream in = is; OutputStream out = os) {
            long skipped = 0, n;
            while (skipped < offset && (n = in.skip(offset - skipped)) > 0) skipped += n;
            // The skip loop ends when skip makes no progress, and falling short of offset yields
            // -1.
            if (skipped < offset) return -1;
            long remaining = length > 0 ? length : Long.MAX_VALUE;
            byte[] buffer = new byte[bufferSize];
            int len;
            // Each read is capped by remaining, so the cast to int never exceeds bufferSize.
            while (remaining > 0 && (len = in.read(buffer, 0, (int) Math.min(bufferSize, remaining))) != -1) {
                if (stop != null && stop.getAsBoolean()) return position > 0 ? position : -1;
                out.write(buffer, 0, len);
                out.flush();
                position += len;
                remaining -= len;
                if (progress != null) progress.accept(position);
            }
            return 0;
        } catch (IOException e) {
            // With offset 0 and nothing written, the result is -1; otherwise it is the position
            // reached.
            return position > 0 ? position : -1;
        }
    }
}
