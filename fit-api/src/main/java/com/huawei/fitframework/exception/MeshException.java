package com.huawei.fitframework.exception;

/**
 * 表示服务网格错误的异常类。
 *
 */
public class MeshException extends FitException {
    /**
     * 使用指定的错误信息初始化 {@link MeshException} 的新实例。
     *
     * @param detailMessage 表示错误信息的 {@link String}。
     */
    public MeshException(String detailMessage) {
        // Every constructor fixes the code to MESH_INTERRUPTED_ERROR, so SystemError.fromCode maps
        // any MeshException to Category.MESH; MESH_IGNORABLE_ERROR cannot be produced through this
        // class.
        super(SystemError.MESH_INTERRUPTED_ERROR.getCode(), detailMessage);
    }

    /**
     * 使用指定的错误信息和导致当前异常的异常初始化 {@link MeshException} 的新实例。
     *
     * @param detailMessage 表示错误信息的 {@link String}。
     * @param cause 表示导致当前异常的异常的 {@link Throwable}。
     */
    public MeshException(String detailMessage, Throwable cause) {
        super(SystemError.MESH_INTERRUPTED_ERROR.getCode(), detailMessage, cause);
    }

    /**
     * 使用泛服务标识和泛服务实现标识的实例和指定的错误信息初始化 {@link MeshException} 的新实例。
     *
     * @param genericableId 表示泛服务标识的 {@link String}。
     * @param fitableId 表示泛服务实现标识的 {@link String}。
     * @param detailMessage 表示错误信息的 {@link String}。
     */
    public MeshException(String genericableId, String fitableId, String detailMessage) {
        // The genericable and fitable identifiers are passed through unchanged; only the error
        // code is fixed here.
        super(genericableId, fitableId, SystemError.MESH_INTERRUPTED_ERROR.getCode(), detailMessage);
    }

    /**
     * 使用泛服务标识和泛服务实现标识的实例、指定的错误信息和导致当前异常的异常初始化 {@link MeshException} 的新实例。
     *
     * @param genericableId 表示泛服务标识的 {@link String}。
     * @param fitableId 表示泛服务实现标识的 {@link String}。
     * @param detailMessage 表示错误信息的 {@link String}。
     * @param cause 表示导致当前异常的异常的 {@link Throwable}。
     */
    public MeshException(String genericableId, String fitableId, String detailMessage, Throwable cause) {
        super(genericableId, fitableId, SystemError.MESH_INTERRUPTED_ERROR.getCode(), detailMessage, cause);
    }
}
