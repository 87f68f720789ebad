/*
 * Injects values into fields annotated with Fit after Spring instantiates a bean.
 * InjectionMetadata is cached per bean name, or per class name when the bean name is empty. The
 * metadata is built by walking the class and its superclasses for non-static Fit fields, each
 * wrapped in a FitFieldElement. postProcessProperties looks up or rebuilds that metadata and then
 * lets it inject every element.
 */
package com.huawei.fitframework.spring;

import com.huawei.fitframework.annotation.Fit;
import com.huawei.fitframework.core.common.util.CollectionUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.PropertyValues;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.annotation.InjectionMetadata;
import org.springframework.beans.factory.config.InstantiationAwareBeanPostProcessor;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.lang.NonNull;
import org.springframework.lang.Nullable;
import org.springframework.util.StringUtils;

/**
 * beanDefinition的bean 自动装配后处理器
 *
 */
@Slf4j
public class FitInstantiationAwareBeanPostProcessor implements InstantiationAwareBeanPostProcessor {
    private static final Set<Class<? extends Annotation>> FIT_FIELD_ANNOTATION_SET = new HashSet<>();

    static {
        FIT_FIELD_ANNOTATION_SET.add(Fit.class);
    }

    private final FitListableBeanFactory beanFactory;
    /**
     * Read by many threads; writes happen only inside the synchronized block in refreshIfNeed.
     */
    private final Map<String, InjectionMetadata> injectionMetadataCache = new ConcurrentHashMap<>(256);

    public FitInstantiationAwareBeanPostProcessor(FitListableBeanFactory beanFactory) {
        this.beanFactory = beanFactory;
    }

    /**
     * bean对象填充属性的方法，将{@link Fit}对应的属性进行填充。
     *
     * @param pvs 属性的值
     * @param bean bean的实例
     * @param beanName bean的名称
     * @return 属性的值
     */
    @Override
    public PropertyValues postProcessProperties(@Nullable PropertyValues pvs, Object bean, @NonNull String beanName) {
        InjectionMetadata metadata = findResourceMetadata(beanName, bean.getClass(), pvs);
        try {
            metadata.inject(bean, beanName, pvs);
            // Property values are returned unchanged; only Fit fields are touched.
            return pvs;
        } catch (Throwable ex) {
            // Any failure, including an unresolved Fit dependency, surfaces as a
            // BeanCreationException carrying the bean name.
            throw new BeanCreationException(beanName, "Injection of resource dependencies failed", ex);
        }
    }

    private InjectionMetadata findResourceMetadata(String beanName, final Class<?> clazz, PropertyValues pvs) {
        String cacheKey = (StringUtils.hasLength(beanName) ? beanName : clazz.getName());
        InjectionMetadata metadata = this.injectionMetadataCache.get(cacheKey);
        return refreshIfNeed(metadata, clazz, cacheKey, pvs);
    }

    private InjectionMetadata refreshIfNeed(InjectionMetadata metadata, Class<?> clazz, String cacheKey,
            PropertyValues pvs) {
        InjectionMetadata meta = metadata;
        // Fast path without locking: cached metadata is reused when it exists and was built for
        // this same class.
        if (!InjectionMetadata.needsRefresh(meta, clazz)) {
            return meta;
        }

        synchronized (this.injectionMetadataCache) {
            // Re-read under the lock, so two threads racing on the same key build the metadata
            // only once.
            meta = this.injectionMetadataCache.get(cacheKey);
            if (!InjectionMetadata.needsRefresh(meta, clazz)) {
                return meta;
            }
            if (meta != null) {
                // Stale metadata built for a different class is cleared before it is replaced.
                meta.clear(pvs);
            }
            meta = this.buildFitInjectionMetadata(clazz);
            this.injectionMetadataCache.put(cacheKey, meta);
            return meta;
        }
    }

    private InjectionMetadata buildFitInjectionMetadata(Class<?> clazz) {
        // Classes that cannot carry a Fit annotation get the shared empty metadata, which injects
        // nothing.
        if (!AnnotationUtils.isCandidateClass(clazz, FIT_FIELD_ANNOTATION_SET)) {
            return InjectionMetadata.EMPTY;
        }
        List<InjectionMetadata.InjectedElement> elements = new ArrayList<>();
        Class<?> target = clazz;

        // The walk stops at Object, so Object's own fields are never scanned; interfaces are not
        // visited.
        while ((target != null) && (target != Object.class)) {
            List<InjectionMetadata.InjectedElement> elementList = Stream.of(target.getDeclaredFields())
                    .filter(field -> field.isAnnotationPresent(Fit.class))
                    .filter(field -> !Modifier.isStatic(field.getModifiers()))
                    .map(field -> new FitFieldElement(this.beanFactory, field))
                    .collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(elementList)) {
                // Inserting at the front puts superclass fields before subclass fields. For B
                // extends A with Fit fields b and a, B's pass gives [b] and A's pass gives [a, b].
                elements.addAll(0, elementList);
            }
            target = target.getSuperclass();
        }
        return InjectionMetadata.forElements(elements, clazz);
    }
}
