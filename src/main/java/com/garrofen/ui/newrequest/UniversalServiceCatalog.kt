/*
 * Holds a fixed, read-only catalog of repair directions, the work services offered under each, and
 * the vehicle elements those services can be applied to. Each service points to its direction by a
 * group string that equals a direction code, and to elements through group codes such as body,
 * glass or optics, which are the same strings used as the group of each element entry. Scope sets
 * on services use the codes single, complex and whole_vehicle. Two private helpers fill in
 * defaults and split comma-separated strings into sets, so each catalog entry fits on one line.
 */
package com.garrofen.ui.newrequest

/**
 * As a Kotlin object, its three lists are built once, top to bottom, on first access, and every
 * caller shares the same instances. No maps or indexes are built here, so any lookup by code or
 * group has to filter or search these lists. Because the lists come from listOf and are exposed as
 * List, callers can read them but cannot add or remove entries through this type.
 */
object UniversalServiceCatalog {
    /**
     * Direction codes here are the values that each service's group must match; a service whose
     * group is not listed here would belong to no direction. Every group used in the services list
     * below appears in this list. Only the first entry, pdr, passes true as the third argument;
     * the other eight rely on the default of ServiceDirection's third parameter.
     */
    val directions: List<ServiceDirection> = listOf(
        ServiceDirection("pdr", "Удаление вмятин без покраски", true),
        ServiceDirection("pdr_paint", "Удаление вмятин под покрас"),
        ServiceDirection("paint", "Малярные работы"),
        ServiceDirection("straightening", "Рихтовка"),
        ServiceDirection("polish", "Полировка"),
        ServiceDirection("chip_restoration", "Реставрация сколов и царапин"),
        ServiceDirection("glass", "Ремонт автостёкл"),
        ServiceDirection("tint", "Тонировка"),
        ServiceDirection("film", "Оклейка в пленку")
    )

    val services: List<WorkServiceOption> = listOf(
        service("pdr", "pdr_parking", "Парковочная вмятина", "single,complex"),
        service("pdr", "pdr_hail", "Повреждения от града", "single,complex"),
        service("pdr", "pdr_crease", "Залом", "single,complex"),
        service("pdr", "pdr_stretched", "Растяжение металла", "single,complex"),
        service("pdr", "pdr_edge", "Вмятина на ребре", "single,complex"),
        service("pdr", "pdr_hard_access", "Сложный доступ", "single,complex"),
        service("pdr", "pdr_aluminum", "Ремонт алюминиевого элемента", "single,complex"),
        service("pdr", "pdr_glue", "Ремонт клеевой системой", "single,complex"),
        service("pdr", "pdr_disassembly", "PDR с арматурными работами", "single,complex"),
        service("pdr", "pdr_paint_prep", "Подготовка элемента под покраску", "single,complex"),
        service("pdr", "pdr_mobile", "Выездной ремонт PDR", "single,complex"),
        service("pdr_paint", "pdr_paint_dent", "Удаление вмятины под покраску", "single,complex"),
        service("pdr_paint", "pdr_paint_access", "Подготовка доступа к повреждению", "single,complex"),
        service("pdr_paint", "pdr_paint_metal", "Осаживание растянутого металла", "single,complex"),
        service("pdr_paint", "pdr_paint_edge", "Ремонт вмятины на ребре под покраску", "single,complex"),
        service("pdr_paint", "pdr_paint_disassembly", "Арматурные работы под ремонт", "single,complex", "body,exterior,interior"),
        service("straightening", "body_straightening", "Рихтовка элемента", "single,complex"),
        service("straightening", "body_geometry", "Восстановление геометрии кузова", "complex"),
        service("straightening", "body_frame", "Стапельные работы", "complex"),
        service("straightening", "body_welding", "Сварочные работы", "single,complex"),
        service("straightening", "body_replace", "Замена кузовного элемента"),
        service("straightening", "body_plastic", "Ремонт пластикового элемента", "single", "body,exterior"),
        service("straightening", "body_bumper", "Ремонт бампера"),
        service("straightening", "body_corrosion", "Устранение коррозии", "single,complex"),
        service("straightening", "body_gaps", "Восстановление зазоров", "single,complex"),
        service("straightening", "body_armature", "Арматурные работы", "single,complex", "body,exterior,interior"),
        service("straightening", "body_remove_install", "Снятие / установка элемента", "single", "body,exterior,interior"),
        service("straightening", "body_mount_repair", "Восстановление креплений", "single", "body,optics,exterior"),
        service("paint", "paint_local", "Локальная покраска", "single", "body,exterior"),
        service("paint", "paint_panel", "Покраска элемента целиком", "single", "body,exterior"),
        service("paint", "paint_blend", "Покраска переходом", "single,complex"),
        service("paint", "paint_prepare", "Подготовка к покраске", "single,complex", "body,exterior"),
        service("paint", "paint_primer", "Грунтование", "single,complex", "body,exterior"),
        service("paint", "paint_plastic", "Покраска пластикового элемента", "single", "body,exterior"),
        service("paint", "paint_wheel", "Покраска диска", "single,complex", "wheels"),
        service("paint", "paint_caliper", "Покраска суппорта", "single,complex", "wheels"),
        service("paint", "paint_full", "Полная покраска автомобиля", "whole_vehicle"),
        service("paint", "paint_color_change", "Изменение цвета автомобиля", "whole_vehicle"),
        service("paint", "paint_color_match", "Подбор цвета", "single,complex", "body,exterior"),
        service("paint", "paint_rework", "Устранение дефекта предыдущей покраски", "single,complex", "body,exterior"),
        service("polish", "finish_local_polish", "Локальная полировка", "single", "body,glass,optics,exterior"),
        service("polish", "finish_panel_polish", "Полировка элемента", "single", "body,glass,optics,exterior"),
        service("polish", "finish_full_polish", "Полировка всего автомобиля", "whole_vehicle"),
        service("polish", "finish_abrasive", "Абразивная полировка", "single,whole_vehicle"),
        service("polish", "finish_final", "Финишная полировка", "single,whole_vehicle"),
        service("polish", "finish_hologram", "Антиголограммная полировка", "single,whole_vehicle"),
        service("polish", "finish_glass", "Полировка стекла", "single,complex", "glass"),
        service("polish", "finish_optics", "Полировка фар / фонарей", "single,complex", "optics"),
        service("polish", "finish_ceramic", "Керамическое покрытие", "single,whole_vehicle", "body,exterior,wheels"),
        service("polish", "finish_liquid_glass", "Жидкое стекло", "whole_vehicle"),
        service("polish", "finish_wax", "Воск / защитный состав", "single,whole_vehicle"),
        service("chip_restoration", "finish_scratch", "Реставрация царапин", "single,complex", "body,glass,exterior"),
        service("chip_restoration", "finish_chip", "Реставрация сколов", "single,complex"),
        service("chip_restoration", "finish_touchup", "Локальная подкраска", "single", "body,exterior"),
        service("chip_restoration", "finish_chrome", "Восстановление хрома", "single,complex", "exterior"),
        service("chip_restoration", "optics_lens", "Замена линзы / стекла фары", "single", "optics"),
        service("chip_restoration", "optics_body", "Ремонт корпуса / креплений фары", "single", "optics"),
        service("chip_restoration", "optics_seal", "Устранение запотевания / герметизация фары", "single", "optics"),
        service("chip_restoration", "optics_reflector", "Восстановление отражателя", "single", "optics"),
        service("film", "film_ppf", "Защитная полиуретановая плёнка PPF", "single,complex,whole_vehicle", "body,glass,optics,exterior,interior"),
        service("film", "film_vinyl", "Виниловая плёнка", "single,complex,whole_vehicle", "body,exterior,interior"),
        service("film", "film_color_ppf", "Цветной полиуретан", "single,complex,whole_vehicle", "body,exterior"),
        service("film", "film_matte", "Матовая / сатиновая плёнка", "single,complex,whole_vehicle", "body,exterior"),
        service("film", "film_color_change", "Изменение цвета плёнкой", "whole_vehicle", "body,exterior"),
        service("film", "film_risk_zones", "Комплекс зон риска", "complex", "body,glass,optics,exterior"),
        service("film", "film_antichrome", "Антихром", "single,complex", "exterior"),
        service("film", "film_branding", "Брендирование / рекламная оклейка", "single,complex,whole_vehicle", "body,glass,exterior"),
        service("film", "film_stripes", "Декоративные полосы", "single,complex", "body,exterior"),
        service("film", "film_thresholds", "Защита порогов и зоны погрузки", "single,complex", "body,interior"),
        service("film", "film_edges", "Защита кромок дверей", "single,complex"),
        service("film", "film_roof", "Оклейка крыши / люка / панорамы", "single,complex", "body,glass"),
        service("film", "film_optics", "Бронирование фар и фонарей", "single,complex", "optics"),
        service("film", "film_windshield", "Бронирование лобового стекла", "single", "glass"),
        service("film", "film_interior", "Оклейка элементов салона", "single,complex", "interior"),
        service("film", "film_remove", "Снятие старой плёнки", "single,complex,whole_vehicle", "body,glass,optics,exterior,interior"),
        service("tint", "tint_glass", "Тонировка отдельного стекла", "single", "glass"),
        service("tint", "tint_front", "Передняя полусфера", "complex", "glass"),
        service("tint", "tint_rear", "Задняя полусфера", "complex", "glass"),
        service("tint", "tint_full", "Полный комплекс тонировки", "complex", "glass"),
        service("tint", "tint_athermal", "Атермальная тонировка", "single,complex", "glass"),
        service("tint", "tint_strip", "Полоса на лобовое стекло", "single", "glass"),
        service("tint", "tint_roof", "Тонировка люка / панорамной крыши", "single,complex", "glass"),
        service("tint", "tint_headlight", "Тонировка передних фар", "single,complex", "optics"),
        service("tint", "tint_taillight", "Тонировка задних фонарей", "single,complex", "optics"),
        service("tint", "tint_fog", "Тонировка противотуманных фар", "single,complex", "optics"),
        service("tint", "tint_security", "Защитная / антивандальная плёнка", "single,complex", "glass"),
        service("tint", "tint_smart", "Электронная / смарт-плёнка", "single,complex", "glass"),
        service("tint", "tint_remove", "Снятие тонировки и очистка клея", "single,complex", "glass,optics"),
        service("glass", "glass_chip", "Ремонт скола", "single", "glass"),
        service("glass", "glass_crack", "Ремонт трещины", "single", "glass"),
        service("glass", "glass_crack_stop", "Остановка трещины", "single", "glass"),
        service("glass", "glass_polish", "Полировка / удаление царапин", "single", "glass"),
        service("glass", "glass_replace", "Замена стекла", "single", "glass"),
        service("glass", "glass_reseal", "Переклейка стекла", "single", "glass"),
        service("glass", "glass_leak", "Устранение протечки / герметизация", "single", "glass"),
        service("glass", "glass_protect", "Бронирование стекла", "single,complex", "glass"),
        service("glass", "glass_rain", "Антидождь", "single,complex", "glass"),
        service("glass", "glass_heating", "Восстановление обогрева", "single", "glass"),
        service("glass", "glass_molding", "Установка молдинга / уплотнителя", "single", "glass,exterior"),
        service("polish", "optics_polish", "Полировка оптики", "single,complex", "optics"),
        service("polish", "optics_restore", "Восстановление прозрачности оптики", "single,complex", "optics"),
        service("film", "optics_film", "Оклейка оптики защитной плёнкой", "single,complex", "optics"),
        service("tint", "optics_tint", "Тонировка оптики", "single,complex", "optics")
    )

    /**
     * Each element's third argument is a group code. Service entries refer to these group codes,
     * not to individual element codes, so one group code covers all elements of that group.
     * Entries are kept contiguous by group in this order: body, glass, optics, exterior, interior,
     * wheels, other. Only the fifteen body panels from hood through right_sill pass true for the
     * fourth argument; the pillars, like every non-body entry, take the helper's false default.
     * Optics includes both single lamps and pair entries, so front_lights_pair sits beside
     * left_headlight and right_headlight as a separate choice.
     */
    val elements: List<VehicleElementOption> = listOf(
        element("hood", "Капот", "body", true),
        element("roof", "Крыша", "body", true),
        element("trunk", "Крышка багажника", "body", true),
        element("front_bumper", "Передний бампер", "body", true),
        element("rear_bumper", "Задний бампер", "body", true),
        element("front_left_fender", "Переднее левое крыло", "body", true),
        element("front_right_fender", "Переднее правое крыло", "body", true),
        element("rear_left_fender", "Заднее левое крыло", "body", true),
        element("rear_right_fender", "Заднее правое крыло", "body", true),
        element("front_left_door", "Передняя левая дверь", "body", true),
        element("front_right_door", "Передняя правая дверь", "body", true),
        element("rear_left_door", "Задняя левая дверь", "body", true),
        element("rear_right_door", "Задняя правая дверь", "body", true),
        element("left_sill", "Левый порог", "body", true),
        element("right_sill", "Правый порог", "body", true),
        element("left_a_pillar", "Левая стойка A", "body"),
        element("right_a_pillar", "Правая стойка A", "body"),
        element("left_b_pillar", "Левая стойка B", "body"),
        element("right_b_pillar", "Правая стойка B", "body"),
        element("left_c_pillar", "Левая стойка C", "body"),
        element("right_c_pillar", "Правая стойка C", "body"),
        element("windshield", "Лобовое стекло", "glass"),
        element("rear_glass", "Заднее стекло", "glass"),
        element("front_left_glass", "Переднее левое стекло", "glass"),
        element("front_right_glass", "Переднее правое стекло", "glass"),
        element("rear_left_glass", "Заднее левое стекло", "glass"),
        element("rear_right_glass", "Заднее правое стекло", "glass"),
        element("left_quarter_glass", "Левая форточка", "glass"),
        element("right_quarter_glass", "Правая форточка", "glass"),
        element("sunroof", "Люк", "glass"),
        element("panorama", "Панорамная крыша", "glass"),
        element("left_headlight", "Передняя левая фара", "optics"),
        element("right_headlight", "Передняя правая фара", "optics"),
        element("front_lights_pair", "Передние фары (пара)", "optics"),
        element("left_taillight", "Задний левый фонарь", "optics"),
        element("right_taillight", "Задний правый фонарь", "optics"),
        element("rear_lights_pair", "Задние фонари (пара)", "optics"),
        element("left_fog", "Левая противотуманная фара", "optics"),
        element("right_fog", "Правая противотуманная фара", "optics"),
        element("left_mirror", "Левое зеркало", "exterior"),
        element("right_mirror", "Правое зеркало", "exterior"),
        element("grille", "Решётка радиатора", "exterior"),
        element("spoiler", "Спойлер", "exterior"),
        element("diffuser", "Диффузор", "exterior"),
        element("door_handles", "Ручки дверей", "exterior"),
        element("chrome", "Хромированные элементы", "exterior"),
        element("dashboard", "Панель приборов", "interior"),
        element("console", "Центральная консоль", "interior"),
        element("trim", "Декор салона", "interior"),
        element("seats", "Сиденья", "interior"),
        element("steering_wheel", "Руль", "interior"),
        element("door_cards", "Дверные карты", "interior"),
        element("front_left_wheel", "Переднее левое колесо / диск", "wheels"),
        element("front_right_wheel", "Переднее правое колесо / диск", "wheels"),
        element("rear_left_wheel", "Заднее левое колесо / диск", "wheels"),
        element("rear_right_wheel", "Заднее правое колесо / диск", "wheels"),
        element("engine_bay", "Моторный отсек", "other"),
        element("cargo_area", "Багажный отсек", "other")
    )

    // scopes and elements are comma-separated code lists
    private fun service(group: String, code: String, name: String, scopes: String = "single", elements: String = "body") =
        WorkServiceOption(code, name, group, scopes.split(',').toSet(), elements.split(',').toSet())

    /**
     * The helper passes its arguments through to VehicleElementOption in the same order. Its only
     * job is to default scheme to false, so only entries in the list above that pass true have it
     * set.
     */
    private fun element(code: String, name: String, group: String, scheme: Boolean = false) =
        VehicleElementOption(code, name, group, scheme)
}
