package util;

import java.io.IOException;
import java.net.InetAddress;

/**
 * 到服务器的网络质量探测（类似 ping -c count -W timeout -w deadline）；耗时，不可在主线程调用
 */
public class NetworkChecker {

    /**
     * @param host            主机名或 IP（不带端口）
     * @param count           探测次数
     * @param timeoutSeconds  每次探测的超时
     * @param deadlineSeconds 全部探测的时限
     * @return "bad"：解析失败、有探测未应答或超出时限；否则 "normal"
     */
    public static String checkQuality(String host, int count, int timeoutSeconds, int deadlineSeconds) {
        long deadline = System.currentTimeMillis() + deadlineSeconds * 1000L;
        try {
            InetAddress address = InetAddress.getByName(host);
            for (int i = 0; i < count; i++) {
                if (System.currentTimeMillis() >= deadline || !address.isReachable(timeoutSeconds * 1000)) {
                    return "bad";
                }
            }
            return "normal";
        } catch (IOException e) {
            return "bad";
        }
    }
}
