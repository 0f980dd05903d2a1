package com.sylavan.ingilizcekelimedefteri;

import java.util.List;

/**
 * {@link TranslationData} çeviri işleminde başarılı veya başarısız olaylarda hangi işlemlerin yapılacağı belirten interface.
 */
public interface TranslationData {

    // Başarılı İngilizce kelime çevirisi.
    void onSuccess(List<String> data, int size);

    // Başarılı Türkçe kelime çevirisi.
    void onSuccesstr(List<String> data);

    // Bulunamadı, benzer kelimeler önerisi.
    void onSuggest(List<String> data);

    // Bulunamadı ve öneri yok, ya da hata oluştu.
    void onError(String data);

    // Ses özelliği için gerekli bilgi.
    void onVoice(List<String> data);
}
