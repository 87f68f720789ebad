package com.huawei.fitframework.broker;

/**
 * 表示服务实现的标识，由泛服务标识和服务实现标识组成。
 */
public interface BundleIdentity {
    /**
     * 获取泛服务的唯一标识。
     *
     * @return 表示泛服务唯一标识的 {@link String}。
     */
    String getGenericId();

    /**
     * 获取服务实现的唯一标识。
     *
     * @return 表示服务实现唯一标识的 {@link String}。
     */
    String getFitId();

    /**
     * 创建服务实现的标识。
     *
     * @param genericId 表示泛服务唯一标识的 {@link String}。
     * @param fitId 表示服务实现唯一标识的 {@link String}。
     * @return 表示服务实现标识的 {@link BundleIdentity}。
     */
    static BundleIdentity create(String genericId, String fitId) {
        return new BundleIdentity() {
            @Override
            public String getGenericId() {
                return genericId;
            }

            @Override
            public String getFitId() {
                return fitId;
            }

            @Override
            public String toString() {
                return "[genericId=" + genericId + ", fitId=" + fitId + "]";
            }
        };
    }
}
