/*
 * Prepares text for speech by stripping HTML and parenthesized passages and removing apostrophes.
 * It then respells selected Russian words and place names with stress marks and expands common
 * abbreviations. Each replacement runs on the result of the previous one.
 */
package app.audio;

import app.util.AppUtils2;

/**
 * Normalizes text before it is spoken.
 *
 */
public abstract class TextNormalizer {

    /**
     * Shared helper instance that TtsHelper.init creates or rebuilds the engine on.
     */
    public static volatile TtsHelper ttsHelper = new TtsHelper();

    public static String normalize(String text)
    {
        int length = text.length();
        if (!text.isEmpty()) {
            text = AppUtils2.sanitizeHtml(text);
            // The lazy pattern removes each parenthesized run separately, e.g. "Дом (1710) на"
            // becomes "Дом  на" with two spaces.
            text = text.replaceAll("\\(.*?\\)", "");
        }
        // Apostrophes are removed before the respellings, so the stress marks those rules insert
        // survive.
        text = text.replace("\'", "");
        text = text.replaceAll("замок", "заа'мок");
        text = text.replaceAll("замка", "заа'мка");
        // The "$" anchor limits this rule to a match at the very end of the whole text.
        text = text.replaceAll(" Полка$", " Палкаа");
        text = text.replaceAll("запад", "заа'пад");
        text = text.replaceAll("-на-Крови$", "-на-Кровии'");
        text = text.replaceAll("Александринский театр", "Александриинский театр");
        text = text.replaceAll("Белозерских", "Бело-зе'рских");
        text = text.replaceAll("Александровская колонна", "Алекса'ндровская колонна");
        text = text.replaceAll("Стрелка Васильевского Острова", "Стрелка Васии'льивского Оо'строва");
        text = text.replaceAll("Таврический", "Таврии'ческий");
        text = text.replaceAll("Меншиковский дворец", "Ме'ньшиковский дворец");
        // The leading space and escaped dot match only a standalone abbreviation, e.g. " пр."
        // becomes " проспект".
        text = text.replaceAll(" им\\.", " имени");
        text = text.replaceAll("А\\. С\\. Пушкину", "Александру Сергеевичу Пушкину");
        text = text.replaceAll("С\\. М\\. Кирова", "Сергея Мироновича Кирова");
        text = text.replaceAll(" пр\\.", " проспект");
        text = text.replaceAll(" ул\\.", " улица");
        text = text.replaceAll(" кв\\. м\\.", " квадратных метров");
        text = text.replaceAll(" тыс\\.", " тысяч");

        length = text.length();
        return text;
    }

}
