package valdator.api.common.apidoc;

/**
 * Groups of documented calls that share one service method (ApiDocExtend); NONE documents the
 * annotated method itself.
 */
public enum Groups {
    NONE, OBJECT, OBJECT_COPY, OBJECT_CREATE, OBJECT_DELETE, OBJECT_GET, OBJECT_MOVE, OBJECT_RELATE, OBJECT_UNRELATE, OBJECT_UPDATE
}
