package shz.enums;

/**
 * 简单枚举标记
 */
public interface SimpleEnum {
}
