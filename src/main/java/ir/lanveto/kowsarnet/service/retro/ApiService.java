package ir.lanveto.kowsarnet.service.retro;

import java.util.List;
import java.util.Map;

import m.d0;
import m.w;

import p.w.f_2;
import p.w.l_2;
import p.w.o_2;
import p.w.p_2;
import p.w.q;
import p.w.s;
import p.w.u;

/**
 * Every call puts methodName into "v1/{methodName}", so this one interface reaches every endpoint
 * under the base URL the client was built with.
 */
public interface ApiService {

    @f_2("v1/{methodName}")
    p.b<d0> fetch(
            @s("methodName") String methodName,
            @u Map<String, Object> params);

    @p.w.b("v1/{methodName}")
    p.b<d0> delete(
            @s("methodName") String methodName,
            @u Map<String, Object> params);

    @l_2
    @o_2("v1/{methodName}")
    p.b<d0> uploadMultipart(
            @s("methodName") String methodName,
            @q List<w.b> fileParts);

    @l_2
    @o_2("v1/{methodName}")
    p.b<d0> uploadMultipartDual(
            @s("methodName") String methodName,
            @q List<w.b> filePart1,
            @q List<w.b> filePart2);


    @p_2("v1/{methodName}")
    p.b<d0> update(
            @s("methodName") String methodName,
            @u Map<String, Object> params);

}
